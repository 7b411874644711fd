/*
 * Stops the F10 key from acting in Swing windows by three separate routes: empty keyboard actions
 * and "none" input-map entries on a dialog's content pane, action maps for option panes and frames
 * installed into UIManager defaults, and a key listener that traces key events on a frame. The
 * methods share no instance state and can be called in any order, but the two UIManager methods
 * change process-wide defaults. AvoidF10 declares a void return, so it is an ordinary method, not
 * a constructor, and must be called explicitly.
 */
package com.torrarix.ia.tools;

import java.awt.Frame;
import java.awt.KeyEventDispatcher;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.plaf.ActionMapUIResource;

public class AvoidF10 extends AbstractAction {
	   /**
	    * Binds F10 on the dialog's content pane to no-op actions so it has no effect.
	    */
	   public void AvoidF10(JDialog form){
	   // Condition 0 equals JComponent.WHEN_FOCUSED, so the first two registrations target the
	   // same map; the later put calls overwrite each F10 input-map entry with "none", an action
	   // key with no matching action, so F10 then reaches no action.
	   Tracer.writeTrace("AvoidF10", "avoidf10");
	   ((JComponent)form.getContentPane()).
	   registerKeyboardAction(new ActionListener() { 
	       // The empty body means that F10, once routed here, does nothing.
	       public void actionPerformed(ActionEvent e) {
	}
	},
	KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0),0);


	((JComponent)form.getContentPane()).
	registerKeyboardAction(new ActionListener() { 
	public void actionPerformed(ActionEvent e) {
	}
	},
	KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0),JComponent.WHEN_FOCUSED);
	((JComponent)form.getContentPane()).
	registerKeyboardAction(new ActionListener() { 
	public void actionPerformed(ActionEvent e) {
	}
	},
	KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0),JComponent.WHEN_IN_FOCUSED_WINDOW);
	((JComponent)form.getContentPane()).
	registerKeyboardAction(new ActionListener() { 
	public void actionPerformed(ActionEvent e) {
	}
	},
	KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0),JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	((JComponent)form.getContentPane()).
	getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW) 
	.put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0), "none"); 
	((JComponent)form.getContentPane()).
	getInputMap(JComponent.WHEN_FOCUSED) 
	.put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0), "none"); 
	((JComponent)form.getContentPane()).
	getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT) 
	.put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0), "none"); 

}
/**
 *override events 
 */
public void actionPerformed(ActionEvent actionEvent) {
}

	public void Avoidf10OldMessages(){
		 // The null check means the install happens only once; if the look and feel already
		 // supplies an action map, neither the bindings nor the map are replaced.
		 if (UIManager.getLookAndFeelDefaults().get("OptionPane.actionMap") == null) {
		        Tracer.writeTrace("CLTmess", "ArqMessage - AvoidF10");
		        
		        // The entries alternate between keystroke text and action key, so F10 maps to
		        // "f10" and both forms of each arrow key map to "left" or "right".
		        UIManager.put("OptionPane.windowBindings",
		            new Object[] {
		                "F10", "f10",
		                "LEFT", "left", "KP_LEFT", "left",
		                "RIGHT", "right", "KP_RIGHT", "right"
		            });
		 
		        ActionMap map = new ActionMapUIResource();
		        // The F10 action is built with false, while both arrow actions get true.
		        map.put("f10", new OptionPaneArrowAction(false));
		        map.put("right", new OptionPaneArrowAction(true));
		        map.put("left", new OptionPaneArrowAction(true));
		        UIManager.getLookAndFeelDefaults().put("OptionPane.actionMap", map);
		    }

	}
	public void Avoidf10Frame(){
		  if (UIManager.getLookAndFeelDefaults().get("Frame.actionMap") == null) {
		        Tracer.writeTrace("AVOIDF10", "IN-Frame");
		        
		        // Here F10 is bound to the "right" action key, so pressing it runs the same action
		        // as the right arrow.
		        UIManager.put("Frame.windowBindings",
		            new Object[] {
		                "F10", "right",
		                "LEFT", "left", "KP_LEFT", "left",
		                "RIGHT", "right", "KP_RIGHT", "right"
		            });
		 
		        ActionMap map = new ActionMapUIResource();
		        map.put("f10", new OptionPaneArrowAction(true));
		        map.put("right", new OptionPaneArrowAction(true));
		        map.put("left", new OptionPaneArrowAction(true));
		        UIManager.getLookAndFeelDefaults().put("Frame.actionMap", map);
		        Tracer.writeTrace("AVOIDF10", "OUT-Frame");
		    }
	}
	
	private class MyDispatcher implements KeyEventDispatcher {
	    public boolean dispatchKeyEvent(KeyEvent e) {
	        if (e.getID() == KeyEvent.KEY_PRESSED) {
	            System.out.println("tester");
	        } else if (e.getID() == KeyEvent.KEY_RELEASED) {
	        	System.out.println("2test2");
	          
	        } else if (e.getID() == KeyEvent.KEY_TYPED) {
	        	System.out.println("3test3");
	        }
	        // Returning false lets every key event continue through normal dispatch after it is
	        // printed.
	        return false;
	    }
	}
	
	public void AvoidF10FrameExt(Frame form){
		Tracer.writeTrace("AvoidF10", "AvoidF10FrameExt");
		form.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent event) {
				// Only F10 presses are traced; other pressed keys have no effect here, while every
				// release and every typed key is traced.
				if (event.getKeyCode() == KeyEvent.VK_F10)
				{  Tracer.writeTrace("AvoidF10", "keyPressed");
					return;
				}
			}

			public void keyReleased(KeyEvent event) {
				Tracer.writeTrace("AvoidF10", "keyReleased");
			}

			public void keyTyped(KeyEvent event) {
				Tracer.writeTrace("AvoidF10", "keyTyped");
			}

		});
	}

}
