/*
 * Models a count of notes of one face value in one currency, read from and written to text of the
 * form value/currency/notes such as "50/EUR/10". Entries are parsed from comma-separated lists,
 * kept as arrays, and combined by static helpers that match entries by value and currency while
 * ignoring the note count, the same rule equals and compareTo follow. The two add methods and
 * addSameDenominations sum the note counts of matching entries, and hasNegativeNotes and
 * getTotalNotes inspect the results.
 */
package com.torrarix.ia.tools;

import java.util.Arrays;
import java.util.Vector;

public class Denomination implements Comparable , Cloneable
{
	/**
	 * The whole string must match: digits, a slash, exactly three non-digit characters, a slash,
	 * then an optional minus and digits. So "20/EUR/-3" matches, but "20/EU/3" and " 20/EUR/3"
	 * with a leading space do not.
	 */
	static String Pattern = "\\d+/\\D{3}/-?\\d+";
	int Value = 0;
	int Notes = 0;
	String Currency ="";
	/**
	 * Stays true for the int and copy constructors; only the text constructor clears it.
	 */
	boolean IsCorrectlyParsed = true;

	public Denomination(int value, int notes, String currency)
	{
		Value = value;
		Notes = notes;
		Currency = currency;
	}

	public Denomination(Denomination den)
	{
		if (den != null)
		{
			Value = den.getValue();
			Notes = den.getNotes();
			Currency = den.getCurrency();
		}
	}

	public Denomination(String parsedDenom)
	{
		try
		{
			if(parsedDenom.matches(Pattern))
			{
				// <Valor numérico>/<Código Alfanumérico de divisa>/<Número de Billetes>
				Value = Integer.parseInt(parsedDenom.split("/")[0]);
				Currency = parsedDenom.split("/")[1];
				Notes = Integer.parseInt(parsedDenom.split("/")[2]);
			}
			else
			{
				IsCorrectlyParsed = false;
			}
		}
		catch(Exception e)
		{
			// Reached when a number overflows int, e.g. a value of "99999999999", or on null
			// input; fields already set before the failure keep their values.
			IsCorrectlyParsed = false;
		}
	}

	public static boolean matches(String parsedDenom)
	{
		return parsedDenom.matches(Pattern);
	}

	public static Denomination[] getDenominations(String data)
	{
		Denomination[] result = null;
		Vector tempResult = new Vector();
		// Only the whole string is trimmed before it is split on commas, and each entry must match
		// the pattern as a whole. So "10/EUR/2,bad,20/EUR/-1" yields two denominations, and a
		// space after a comma drops the entry that follows.
		String[] splittedData = data.trim().split(",");

		for(int i=0; i < splittedData.length; i++)
			if(matches(splittedData[i]))
				tempResult.add(new Denomination(splittedData[i]));

		result = new Denomination[tempResult.size()];

		for(int i=0; i < result.length; i++)
			result[i] = (Denomination)tempResult.get(i);

		return result;
	}

	public static Denomination[] getSortedDenominations(String data)
	{
		// '#' works as a second separator, so "10/EUR/1#5/EUR/2" parses like its comma form; the
		// result is ordered by currency, then value.
		if(data.indexOf('#') != -1) data = data.replace('#',',');
		Denomination[] result = getDenominations(data);
		if(result.length > 0) Arrays.sort(result);
		return result;
	}

	/** Sort an array of denominations */
	public static Denomination[] sort(Denomination[] denoms)
	{
		Arrays.sort(denoms);
		return denoms;
	}

	public static String parse(Denomination[] denoms)
	{
		String result  = "";

		if(denoms!=null)
			for(int i=0;i<denoms.length;i++)
			{
				// Writes the comma-separated form that getDenominations reads back.
				if(i > 0) result += ",";
				result += denoms[i].parse();
			}

		return result;
	}

	public String parse()
	{
		return Value + "/" + Currency + "/" + Notes;
	}

	//Adds or substracts a denom to an array of denominations (updating the matching element in place). If denom is not stored, it is appended as is
	public static Denomination[] add(Denomination[] denoms, Denomination denom, boolean add)
	{
		Vector tempResult = new Vector();
		Denomination[] result = null;
		boolean denomFound = false;
		int sign=1;

		if(denom != null && denom.isCorrectlyParsed())
		{
			if (!add) sign=-1;
			if(denoms!=null)
			{
				for(int i=0;i<denoms.length;i++)
				{
					if(denoms[i].isCorrectlyParsed())
					{
						// Only correctly parsed entries are copied, so the others are left out of
						// the returned array.
						tempResult.add(denoms[i]);

						if(denoms[i].getValue()==denom.getValue() && denoms[i].getCurrency().equals(denom.getCurrency()) && !denomFound)
						{
							// Updates the caller's object in place, and only for the first match:
							// with denoms [50/EUR/3], denom 50/EUR/2 and add false, that element
							// becomes 50/EUR/1.
							denoms[i].setNotes(denoms[i].getNotes() + sign*denom.getNotes());
							denomFound = true;
						}
					}
				}
			}
			if(!denomFound) tempResult.add(denom);
		}

		result = new Denomination[tempResult.size()];
		for(int i=0; i < result.length; i++)
			result[i] = (Denomination)tempResult.get(i);

		return result;
	}

	//add/substract between two arrays of denominations
	public static Denomination[] add(Denomination[] a, Denomination[] b, boolean add)
	{
		Denomination[] result = null;

		if (a ==null && b!=null)
			result=clone(b);
		else if (a !=null && b ==null)
			result=clone(a);
		else if (a !=null && b !=null)
		{
			// a is cloned first so that the in-place updates of the single-entry add never touch
			// the caller's array. Each valid b entry is cloned as well, since it may be appended
			// to the result.
			result=clone(a);
			for (int i=0; i < b.length; i++)
				result=add(result, b[i].isCorrectlyParsed() ? (Denomination)b[i].clone() : b[i], add);
		}

		return result;
	}

	public static boolean hasNegativeNotes(Denomination[] denoms)
	{
		boolean result = false;
		if(denoms!=null)
		{
			for(int i=0;i<denoms.length;i++)
			{
				if(denoms[i].getNotes() < 0)
				{
					result = true;
					break;
				}
			}
		}
		return result;
	}

	public static int indexOf(Denomination[] denoms, Denomination denom)
	{
		int result = -1;
		if(denoms != null && denom != null)
		{
			for(int i=0; i < denoms.length; i++)
				if(denoms[i].equals(denom))
				{
					result = i;
					break;
				}
		}

		return result;
	}

	public static Denomination[] getCommonDenominations(Denomination[] base, Denomination[] data)
	{
		Denomination[] result = null;
		Vector tempResult = new Vector();
		if(base != null && data != null)
		{
			for(int i=0; i < data.length; i++)
			{
				// Membership uses equals, so the copy keeps the note count from data, not from
				// base.
				if(indexOf(base, data[i]) >= 0)
					tempResult.add((Denomination)data[i].clone());
			}
		}

		result = new Denomination[tempResult.size()];

		for(int i=0; i < result.length; i++)
			result[i] = (Denomination)tempResult.get(i);

		return result;
	}

	public static int getTotalNotes(Denomination[] denoms)
	{
		int result = 0;
		if(denoms != null)
		{
			for(int i=0; i < denoms.length; i++)
				result += denoms[i].getNotes();
		}

		return result;
	}

	public static Denomination[] addSameDenominations(Denomination[] denoms)
	{
		Denomination[] result = null;
		Vector tempResult = new Vector();
		int index = 0;

		if(denoms != null)
		{
			for(int i=0; i < denoms.length; i++)
			{
				// Vector.indexOf relies on equals, so entries with the same value and currency
				// merge: [10/EUR/2, 10/EUR/3] gives [10/EUR/5]. The merged entry is a new object
				// at the first occurrence's index, so input objects are not modified.
				index = tempResult.indexOf(denoms[i]);
				if(index < 0)
				{
					tempResult.add(denoms[i]);
				}
				else
				{
					Denomination tempDenom = new Denomination(denoms[i]);
					tempDenom.setNotes(tempDenom.getNotes()+((Denomination)tempResult.get(index)).getNotes());
					tempResult.set(index, tempDenom);
				}
			}
		}

		result = new Denomination[tempResult.size()];

		for(int i=0; i < result.length; i++)
			result[i] = (Denomination)tempResult.get(i);

		return result;
	}

	public void setNotes(int notes)
	{
		Notes = notes;
	}

	public void setValue(int value)
	{
		Value = value;
	}

	public void setCurrency(String curr)
	{
		Currency = curr;
	}

	public int getValue()
	{
		return Value;
	}

	public int getNotes()
	{
		return Notes;
	}

	public String getCurrency()
	{
		return Currency;
	}

	public boolean isCorrectlyParsed()
	{
		return IsCorrectlyParsed;
	}

	public int compareTo(Object o2)
	{
		int result = -1;
		Denomination denom1 = this;
		Denomination denom2 = (Denomination)o2;
		String curr1 = denom1.getCurrency();
		String curr2 = denom2.getCurrency();

		// Currencies are ordered by String.compareTo, then values ascend. Notes play no part, so
		// 5/EUR/1 sorts before 10/EUR/9, and 10/EUR/1 and 10/EUR/9 compare as 0.
		if(denom1.equals(denom2))
		{
			result = 0;
		}
		else if(curr1.equals(curr2))
		{
			if(denom1.getValue() > denom2.getValue())
			{
				result = 1;
			}
			else if(denom1.getValue() < denom2.getValue())
			{
				result = -1;
			}
		}
		else
		{
			result = curr1.compareTo(curr2);
		}

		return result;
	}

	public boolean equals(Object obj)
	{
		boolean result = false;
		if (obj != null && obj instanceof Denomination)
		{
			Denomination tempDenom = (Denomination)obj;
			// The note count is ignored, matching compareTo and the lookups in indexOf and
			// addSameDenominations.
			if(tempDenom.getValue() == Value && tempDenom.getCurrency().equals(Currency))
			{
				result = true;
			}
		}

		return result;
	}

	public Object clone()
	{
		return new Denomination(this);
	}

	public static Denomination[] clone(Denomination[] denoms)
	{
		Denomination[] result = null;
		if (denoms!=null)
		{
			result=new Denomination[denoms.length];
			for(int i=0; i < denoms.length; i++) result[i] = (Denomination)denoms[i].clone();
		}

		return result;
	}
}
