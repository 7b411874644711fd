package com.torrarix.ia.tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Runs an external executable with a comma separated list of parameters.
 */
public class RunProcess
{

    /**
     * 
     * @param in <table summary="">
     *            <tr>
     *            <th>Key</th>
     *            <th>Description</th>
     *            <th>Mandatory</th>
     *            <th>AD domain</th>
     *            </tr>
     *            <tr>
     *            <td>exec</td>
     *            <td>name of the executable</td>
     *            <td>yes</td>
     *            <td>java.lang.String</td>
     *            </tr>
     *            <tr>
     *            <td>params</td>
     *            <td>list of parameters</td>
     *            <td>no</td>
     *            <td>java.lang.String</td>
     *            </tr>
     *            <tr>
     *            <td>launchError</td>
     *            <td>if true must be launched the specific SPEC4900 error if the result code of the execution is not 0</td>
     *            <td>yes</td>
     *            <td>java.lang.String</td>
     *            </tr>
     *            </table>
     * @param out <table summary="">
     *            <tr>
     *            <th>Key</th>
     *            <th>Description</th>
     *            <th>Mandatory</th>
     *            <th>AD domain</th>
     *            </tr>
     *            <tr>
     *            <td>RESULT</td>
     *            <td>result code of the execution</td>
     *            <td>yes</td>
     *            <td>java.lang.String</td>
     *            </tr>
     *            </table>
     * 
     * @param error receives the SPEC4900 error when launchError is true and the execution fails
     * 
     * @return the out table
     */
 public Hashtable executeScript(Hashtable in,Hashtable out,Hashtable error){

  boolean result = false;  
    
  try {
       
        String ejecutable = (String) in.get("exec");
        String param = (String) in.get("params");
        boolean launchError = "true".equalsIgnoreCase((String) in
          .get("launchError"));
        
       
        Tracer.writeTrace("RunProcess","CODE:  executing...executeScript(" + ejecutable
            + "," + param + ")");
        
        StringTokenizer stParams = new StringTokenizer(param == null ? "" : param, ",");
        String parametros = "";

        while (stParams.hasMoreTokens()) {
          parametros = parametros + stParams.nextToken() + " ";
        }

        
        String cmd = ejecutable + " " + parametros.trim();

        Process p = Runtime.getRuntime().exec(cmd);
        p.getOutputStream().close();
        drain(p.getInputStream());
        drain(p.getErrorStream());

        p.waitFor();

       
        out.put("RESULT", p.exitValue()+"");
        
        if (p.exitValue() == 0) {
          result = true;
          Tracer.writeTrace("RunProcess", "     * Execute " + cmd + " Result->" + p.exitValue());
          return out;
        }
        else{
         
          if (launchError) {
              error.put("CODE","SPEC4900");   
              error.put("VARS","1");
              error.put("VAR1",p.exitValue()+"");
          }
          
          Tracer.writeTrace("RunProcess", "     * Execute " + cmd + " Result->" + p.exitValue());
          return out;
        }

      }

    catch (Exception e) {
    	Tracer.writeTrace("RunProcess", "[EXECUTION CODE ERROR]: " + e.getMessage());
    	// the executable could not be run: result -1
    	out.put("RESULT", "-1");
    	if ("true".equalsIgnoreCase((String) in.get("launchError"))) {
    	    error.put("CODE","SPEC4900");
    	    error.put("VARS","1");
    	    error.put("VAR1","-1");
    	}
    }
  
  return out;
}

 private static void drain(final InputStream is) {
  Thread t = new Thread() {
   public void run() {
    byte[] buf = new byte[4096];
    try {
     while (is.read(buf) != -1) {
     }
    } catch (IOException e) {
    } finally {
     try {
      is.close();
     } catch (IOException e) {
     }
    }
   }
  };
  t.setDaemon(true);
  t.start();
 }

}
