package com.torrarix.ia.tools;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Collects the framework operations of one device and indexes their distinct sides and
 * denominations, offering filters by side, user, workstation, operation label, date and time, and
 * summaries that merge operations with the same label.
 */
public class FrameworkAnalyzer
{
	// Variables -------------------------------------------
	Vector frameworks = new Vector();
	/**
	 * Distinct non-empty sides, kept in order of first appearance.
	 */
	Vector sides = new Vector();
	/**
	 * The workstations named by the analysed operations, each once.
	 */
	Vector workstations = new Vector();
	// The type of the elements in this vector is String, and
	// those strings are the value of the denominations
	Vector differentDenominations = new Vector();
	// END Variables ---------------------------------------

	// Constructors ----------------------------------------
	public FrameworkAnalyzer(Hashtable getDeviceFrameworkResult)
	{
		// STRING FORMAT: the operations joined by '@'
		try {
			// Takes the "VALUE" entry as a string of operations joined by '@'. A missing key or a
			// non-string value throws, and the outer catch then leaves the analyzer empty.
			String[] splittedBuffer =
				((String) getDeviceFrameworkResult.get("VALUE")).split("@");
			
			Framework op = null;
			String side = "";
			Denomination[] denoms = null;
			
			for (int i=0; i<splittedBuffer.length; i++)
			{
				// Empty pieces are skipped, including the one before a leading '@'.
				if (StringUtils.isNotEmpty(splittedBuffer[i]))
				{
					// A piece that fails to parse is silently dropped, so one bad operation never
					// stops the rest from loading.
					try
					{
						op = new Framework(splittedBuffer[i]);
						
						// Add the side of the operation if is neccesary and diferent
						// from any other operation
						side = op.getSide();
						denoms = op.getMix();
						
						if (side!=null && side.length()>0)
						{
							if (!sides.contains(side)) sides.add(side);
						}
						if (StringUtils.isNotEmpty(op.getWorkstation()) && !workstations.contains(op.getWorkstation())) workstations.add(op.getWorkstation());
						
						if (denoms!=null && denoms.length>0)
						{
							for (int j=0; j<denoms.length; j++)
							{
								// Denominations are kept as decimal strings, so equality through
								// contains is string equality, and the sort below must parse them
								// back to int.
								String denomValue = String.valueOf(denoms[j].getValue());
								if (!differentDenominations.contains(denomValue))
								{
									differentDenominations.add(denomValue);
								}
							}
							// Sort the vector
							Collections.sort(differentDenominations,
								new Comparator()
									{
										public int compare(Object o1, Object o2)
										{
											// Numeric ascending order, so "5" sorts before "50".
											// The subtraction can only overflow for values near
											// the int limits.
											return Integer.parseInt((String)o1)-Integer.parseInt((String)o2);
										}
									} 
							);	
						}
						// Add the operation to the frameworks vector
						frameworks.add(op);
					}
					catch (Exception e)
					{
					}
				}
			}
		} catch (Exception e) {}
	}
	
	public FrameworkAnalyzer(Vector frameworksVector)
	{
		// The vector is cloned, so later changes to the caller's vector do not alter this list.
		// The Framework objects inside are still shared.
		frameworks = (Vector)frameworksVector.clone();
		String side = "";
		Denomination[] denoms = null;
		for (Iterator iterator = frameworks.iterator(); iterator.hasNext();  )
		{
			// Every element must be a Framework; anything else throws ClassCastException out of
			// the constructor.
			Framework fwk = (Framework) iterator.next();
			
			// Add the side of the operation if is neccesary and diferent
			// from any other operation
			side = fwk.getSide();
			denoms = fwk.getMix();
			
			if (side!=null && side.length()>0)
			{
				if (!sides.contains(side)) sides.add(side);
			}
			if (StringUtils.isNotEmpty(fwk.getWorkstation()) && !workstations.contains(fwk.getWorkstation())) workstations.add(fwk.getWorkstation());
			
			if (denoms!=null && denoms.length>0)
			{
				for (int j=0; j<denoms.length; j++)
				{
					String denomValue = String.valueOf(denoms[j].getValue());
					if (!differentDenominations.contains(denomValue))
					{
						differentDenominations.add(denomValue);
					}
				}
				// Sort the vector
				Collections.sort(differentDenominations,
					new Comparator()
						{
							public int compare(Object o1, Object o2)
							{
								return Integer.parseInt((String)o1)-Integer.parseInt((String)o2);
							}
						} 
				);	
			}
		}
	}
	// END Constructors ------------------------------------
	
	// Methods For Getting and Setting Object Attributes ---
	/**
	 * Getter method(Returns a Vector object with all the framework
	 * operations of the device.)
	 * @return used to get the method getFrameworks
	 */
	public Vector getFrameworks()
	{
		return frameworks;
	}

	/**
	 * Setter method(Sets a Vector object as the framework list of the
	 * object FrameworkAnalyzer.)
	 * @param frameworks
	 */
	public void setFrameworks(Vector frameworks)
	{
		// Replaces only the operation list. The sides and denominations computed at construction
		// are not recalculated.
		this.frameworks = frameworks;
	}

	/**
	 * Getter method(Returns a String[] object with the sides in the framework)
	 * @return Returns a String[] object with the sides in the framework
	 */
	public String[] getSides()
	{
		String[] result = new String[sides.size()];
		
		for (int i=0; i<result.length; i++)
		{
			result[i] = (String)sides.get(i);
		}

		return result;
	}

	/**
	 * Getter method(Returns a String[] object with the workstation names)
	 * @return Returns a String[] object with the workstation names
	 */
	public String[] getWorkstations()
	{
		String []result = new String[workstations.size()];
		
		for (int i=0; i<result.length; i++)
		{
			result[i] = (String)workstations.get(i);
		}

		return result;
	}

	/**
	 * Getter method(Returns a Vector with the different denomnominations
	 * with some notes as value)
	 * @return used to get the method getDifferentDenominations
	 */
	public Vector getDifferentDenominations() {
		return differentDenominations;
	}

	/**
	 * Setter method(Sets a Vector as the vector of different denominations
	 * the used on the FrameworkAnalyzer object)
	 * @param differentDenominations
	 */
	public void setDifferentDenominations(Vector differentDenominations) {
		// The vector is stored as given; later calls will see whatever the caller does to it.
		this.differentDenominations = differentDenominations;
	}
	// END Methods For Getting and Setting Object Attributes -
	
	public Vector getOperationsBySide(String side)
	{
		Vector result = new Vector();

		// "Both" returns the live internal vector itself. getMultipleOperations copies it with
		// addAll before filtering, so the internal vector is never altered through that path.
		if (side.equals("Both"))
		{
			// Adds all the operations
			return getFrameworks();
		}
		else
		{
			// Only add the operations from one side
			for (Iterator iterator = frameworks.iterator(); iterator.hasNext();  )
			{
				Framework tempFwk = (Framework) iterator.next();
				// Throws NullPointerException if an operation has a null side.
				if (tempFwk.getSide().equals(side)) result.add(tempFwk);
			}
		}
		
		return result;
	}
	
	private Vector getOperationsByUser(String user)
	{
		Vector result = new Vector();

		for (Iterator iterator = frameworks.iterator(); iterator.hasNext();  )
		{
			Framework tempFwk = (Framework) iterator.next();
			if (tempFwk.getUser().equals(user)) result.add(tempFwk);
		}
		
		return result;
	}
	
	private Vector getOperationsByWorkstation(String workstation)
	{
		Vector result = new Vector();

		for (Iterator iterator = frameworks.iterator(); iterator.hasNext();  )
		{
			Framework tempFwk = (Framework) iterator.next();
			if (tempFwk.getWorkstation().equals(workstation)) result.add(tempFwk);
		}
		
		return result;
	}
	
	private Vector getOperationsByOperation(String operation)
	{
		Vector result = new Vector();

		for (Iterator iterator = frameworks.iterator(); iterator.hasNext();  )
		{
			Framework tempFwk = (Framework) iterator.next();
			if (tempFwk.getOperation().equals(operation)) result.add(tempFwk);
		}
		
		return result;
	}
	
	/**
	 * An empty start date falls back to the fixed epoch value, and an empty end date falls back to
	 * now. Given times are completed with ":000" milliseconds, and a missing end time becomes
	 * 23:59:59:999 so the whole end day is included.
	 */
	private Vector getOperationsByDateAndTime(String dateStart, String dateEnd, String timeStart, String timeEnd)
	{
		Vector result = new Vector();

		long date2000 = Long.parseLong("946681200000");
		Date tmpStartDate = new Date(date2000);
		Date tmpEndDate = new Date();

		try
		{
			if (StringUtils.isNotEmpty(dateStart))
			{
				if (StringUtils.isEmpty(timeStart)) timeStart = "00:00:00:000";
				else timeStart+=":000";
				dateStart+=" "+timeStart;
				tmpStartDate = DateUtils.parseTracerDateTime(dateStart.trim());
			}

			if (StringUtils.isNotEmpty(dateEnd))
			{
				if (StringUtils.isEmpty(timeEnd)) timeEnd = "23:59:59:999";
				else timeEnd+=":000";
				dateEnd+=" "+timeEnd;
				tmpEndDate = DateUtils.parseTracerDateTime(dateEnd.trim());
			}
			
			if (frameworks!=null && frameworks.size()>0)
			{
				for (Iterator iterator = frameworks.iterator(); iterator.hasNext();  )
				{
					Framework framework = (Framework) iterator.next();
					Date frameworkDate = framework.getFrameworkDate();
		
					// Both bounds are inclusive, compared in milliseconds.
					if (frameworkDate.getTime()>=tmpStartDate.getTime()
							&& tmpEndDate.getTime()>=frameworkDate.getTime())
					{
						result.add(framework);
					}
				}
			}
		}
		catch(ParseException e)
		{
			// Any unparsable date or time gives an empty result, so the caller's retainAll then
			// removes every operation.
			result = new Vector();
		}
		
		return result;
	}

	/**
	 * Filters on the calendar day only, using DateUtils.compareDate, with both days inclusive.
	 */
	private Vector getOperationsByDate(String dateStart, String dateEnd)
	{
		Vector result = new Vector();

		// 2000-01-01 00:00
		long date2000 = Long.parseLong("946681200000");
		Date tmpStartDate = new Date(date2000);
		Date tmpEndDate = new Date();
		try
		{
			if (StringUtils.isNotEmpty(dateStart))
			{
				tmpStartDate = DateUtils.parseTracerDate(dateStart);
			}
			if (StringUtils.isNotEmpty(dateEnd))
			{
				tmpEndDate = DateUtils.parseTracerDate(dateEnd);
			}
			if (frameworks!=null && frameworks.size()>0)
			{
				for (Iterator iterator = frameworks.iterator(); iterator.hasNext();  )
				{
					Framework framework = (Framework) iterator.next();
					Date frameworkDate = framework.getFrameworkDate();
		
					if (DateUtils.compareDate(tmpStartDate, frameworkDate)<=0
							&& DateUtils.compareDate(tmpEndDate, frameworkDate)>=0)
					{
						result.add(framework);
					}
				}
			}
		}
		catch(ParseException e)
		{
			result = new Vector();
		}
											
		return result;
	}
	
	/**
	 * Filters on the time of day, whatever the date. A missing end time defaults to 23:59:59.999
	 * today, but only its time part matters to compareTime.
	 */
	private Vector getOperationsByTime(String timeStart, String timeEnd)
	{
		Vector result = new Vector();

		// 2000-01-01 00:00:00.000
		long date2000 = Long.parseLong("946681200000");
		Date tmpStartTime = new Date(date2000);
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);
		
		Date tmpEndTime = cal.getTime();
		try
		{
			if (StringUtils.isNotEmpty(timeStart))
			{
				// Adds the millisecond field that parseTracerTime expects; for example "13:00:00"
				// becomes "13:00:00:000".
				timeStart+=":000";
				tmpStartTime = DateUtils.parseTracerTime(timeStart);
			}
			if (StringUtils.isNotEmpty(timeEnd))
			{
				timeEnd+=":000";
				tmpEndTime = DateUtils.parseTracerTime(timeEnd);
			}

			if (frameworks!=null && frameworks.size()>0)
			{
				for (Iterator iterator = frameworks.iterator(); iterator.hasNext();  )
				{
					Framework framework = (Framework) iterator.next();
					Date frameworkDate = framework.getFrameworkDate();
																
					if (DateUtils.compareTime(tmpStartTime, frameworkDate)<=0
							&& DateUtils.compareTime(tmpEndTime, frameworkDate)>=0)
					{
						result.add(framework);
					}
				}
			}
		}
		catch(ParseException e)
		{
			result = new Vector();
		}
											
		return result;
	}

	/**
	 * Filters are applied as a chain of intersections: the side selects the starting set, and each
	 * non-empty criterion keeps only the matches. Empty criteria are ignored. Time filters are
	 * combined with the date when a date is given, and used on their own otherwise.
	 */
	public Vector getMultipleOperations(
		String side, String user, String workstation, String operation,
		String dateStart, String dateEnd, String timeStart, String timeEnd)
	{
		Vector result = new Vector();

		if (StringUtils.isNotEmpty(side)) result.addAll(getOperationsBySide(side));
		else result.addAll(getOperationsBySide("Both"));

		if (StringUtils.isNotEmpty(user))
		{
			// only the maintained operations which owner is the paramenter user
			// will be maintained in the result vector
			result.retainAll(getOperationsByUser(user));
		}

		if (StringUtils.isNotEmpty(workstation))
		{
			// only the maintained operations which workstation is the paramenter
			// workstation will be maintained in the result vector
			result.retainAll(getOperationsByWorkstation(workstation));
		}

		if (StringUtils.isNotEmpty(operation))
		{
			// only the maintained operations which operation label is the paramenter
			// operation will be maintained in the result vector
			result.retainAll(getOperationsByOperation(operation));
		}

		if (StringUtils.isNotEmpty(dateStart) || StringUtils.isNotEmpty(dateEnd))
		{
			// There is a defined paramenter for filter by date (or both, date and time)
			if (StringUtils.isNotEmpty(timeStart) || StringUtils.isNotEmpty(timeEnd))
			{
				// There are a one or both params for time filter
				result.retainAll(getOperationsByDateAndTime(dateStart, dateEnd, timeStart, timeEnd));
			}
			else
			{
				// There are not parameters for time filter
				result.retainAll(getOperationsByDate(dateStart, dateEnd));
			}
		}
		else if (StringUtils.isNotEmpty(timeStart) || StringUtils.isNotEmpty(timeEnd))
		{
			// There is a defined paramenter for filter by time
			result.retainAll(getOperationsByTime(timeStart, timeEnd));
		}

		return result;
	}
	
	public Vector getOperationsResumed()
	{
		return getOperationsResumed(this.frameworks);
	}
	
	/**
	 * Merges operations that share a label and pass isTheSame into one clone, adding up their mix,
	 * suspect and unrecognized counts. Operations with the same label that fail isTheSame stay
	 * separate and go at the end. The inputs are not modified because only clones are accumulated.
	 */
	public Vector getOperationsResumed(Vector tempFrameworks)
	{
		// Makes a resume of the operations, collapsing similar operations
		// and summarizing their totals
		Hashtable addedOperations = new Hashtable();
		Vector result = new Vector();
		
		if (tempFrameworks==null) return(result);
		
		Vector notAddedOperations = new Vector();
		Vector addedOpsLabelsOrder = new Vector();

		for (Iterator iterator = tempFrameworks.iterator(); iterator.hasNext();  )
		{
			Framework framework = (Framework) iterator.next();
			
			// Only the first operation seen for a label is the merge target. A later one that
			// differs from it is never compared with other leftovers.
			if (addedOperations.containsKey(framework.getOperation()))
			{
				// There is a framework added with this label, checks if it
				// is the same framework as this, if is the same,
				// then increases the totals values of the added framework
				Framework tmpFwk = (Framework)addedOperations.get(framework.getOperation());
				
				if (tmpFwk.isTheSame(framework))
				{
					tmpFwk.addMix(framework.getMix());

					// Adds suspected notes of the actual operation in the added framework
					tmpFwk.setSuspectNumber(tmpFwk.getSuspectNumber()+framework.getSuspectNumber());
					// Adds unrecognized notes of the actual operation in the added framework
					tmpFwk.setUnrecognized(tmpFwk.getUnrecognized()+framework.getUnrecognized());
				}
				else
				{
					notAddedOperations.add(framework);
				}
			}
			else
			{
				// There is not a operation registered with this label
				addedOperations.put(framework.getOperation(), framework.clone());
				// The Hashtable loses insertion order, so first-seen labels are recorded here to
				// keep the output in input order.
				addedOpsLabelsOrder.add(framework.getOperation());
			}
		}

		// The collapsed operations are added in their original order, followed
		// by the operations that could not be collapsed
		for (int i=0; i<addedOpsLabelsOrder.size(); i++)
		{
			result.add(addedOperations.get(addedOpsLabelsOrder.get(i)));
		}
		
		result.addAll(notAddedOperations);
		
		return result;
	}

	/**
	 * Returns null for a null or empty vector. Otherwise it clones the first element, renames it
	 * totalLabel, and adds the others' mixes and counts into it, leaving the inputs unchanged.
	 */
	public Framework getOperationsTotals(Vector frmworks, String totalLabel)
	{
		Framework result = null;
		
		if (frmworks!=null && frmworks.size()>0)
		{
			// Clones the first framework in the vector frmworks and
			// assigns the value of the parameter totalLabel as its label
			result = (Framework)(((Framework)frmworks.get(0)).clone());
			result.setOperation(totalLabel);

			for (int i=1; i<frmworks.size(); i++)
			{
				result.addMix(((Framework)frmworks.get(i)).getMix());
				
				// Adds suspected notes of the actual operation in the added framework
				result.setSuspectNumber(result.getSuspectNumber()+((Framework)frmworks.get(i)).getSuspectNumber());
				// Adds unrecognized notes of the actual operation in the added framework
				result.setUnrecognized(result.getUnrecognized()+((Framework)frmworks.get(i)).getUnrecognized());
			}
			return result;
		}
		else
		{
			// There are not any frameworks in this vector
			return result;
		}
	}

	/**
	 * Small demo: parses one sample operation, prints its merged mix, and then runs a side, user
	 * and start-time filter.
	 */
	public static void main(String[] args)
	{
		Hashtable GetDeviceFrameworkResult = new Hashtable();
		String operation0	= "@op000000{Dep.End,23-04-2008,10:53:32:250,L,ab100001,AB100002,EUR,50/3#100/1#20/2#5/1#10/1#200/1,0/1#0/2#1/3#0/1#0/2#1/3#0/1#0/2#1/3,3,1#1#2,1,0}";
		GetDeviceFrameworkResult.put("VALUE", operation0);
		FrameworkAnalyzer fwkAnalizer = new FrameworkAnalyzer(GetDeviceFrameworkResult);
		Vector operations = fwkAnalizer.getOperationsResumed();
		
		Framework framework = null;
		Denomination[] denoms = null;
		Denomination denomination = null;
		
		for (Iterator iterator = operations.iterator(); iterator.hasNext();  )
		{
			framework = (Framework) iterator.next();
			denoms = framework.getMix();
			System.out.println("Mix from framework operation: "+framework.getOperation());
			for (int i=0; i<denoms.length; i++)
			{
				denomination = denoms[i];
				System.out.println(denomination.getValue()+" = "+denomination.getNotes());
			}
			
		}
		
		operations = fwkAnalizer.getMultipleOperations("L", "AB100001", "", "",
				"", "", "13:00:00", "");

		System.out.println("Multiple Operations");
		for (Iterator iterator = operations.iterator(); iterator.hasNext();  )
		{
			Framework framework1 = (Framework) iterator.next();
			System.out.println("Operation: "+framework1.getOperationNumber());
		}
	}

}
