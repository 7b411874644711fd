/*
 * Framework holds one record of an operation: who, where and when it happened, its currency, a mix
 * of denominations with note counts, defects, suspects and counters. It can be built from a
 * request Hashtable, from a stored line, or by copying another record, and toString writes the
 * same line format the line constructor reads: an eight-character operation number, then thirteen
 * comma-separated fields inside braces. Within a field, items are joined by "#" and their parts by
 * "/". addFramework folds the counts of other records into this one, and getFrameworkData extracts
 * the five counting fields in the layout the Hashtable "framework" entry is parsed from.
 */
package com.torrarix.ia.tools;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

public class Framework implements Cloneable {

	private String operationNumber;

	private String operation;

	private String date;

	private String time;

	private String side;

	private String workstation;

	private String user;

	private String currency;

	private Denomination[] mix;

	private Collection defects;

	private int suspectNumber;

	private Collection suspects;

	private int unrecognized;

	private int result;

	private static final String FIELD_SEPARATOR = ",";

	private static final String SHARP_SEPARATOR = "#";

	private static final String SLASH_SEPARATOR = "/";

	private static final String OPERATION = "operation";

	private static final String SIDE = "side";

	private static final String WORKSTATION = "workstation_search";

	private static final String USER = "user";

	private static final String CURRENCY = "currency";

	private static final String FRAMEWORK = "framework";

	private static final int OPERATION_NUMBER_SIZE = 6;

	/**
	 * The initializer runs before any constructor body; initFromHashtable later replaces this with
	 * the file for the record's workstation.
	 */
	private String frameworkFileName = Tracer.getLastFrameworkFileName(null);

	public Framework(Hashtable inData) {
		initFromHashtable(inData, WORKSTATION);
	}

	public Framework(Hashtable inData, String worksationKey) {
		initFromHashtable(inData, worksationKey);
	}

	/**
	 * The first 8 characters become the operation number, and the fields are read between the
	 * first "{" and the first "}". With 7 or fewer fields, only the operation number is set.
	 * String.split drops trailing empty fields, so "A,B,,," yields 2 fields, and the later
	 * optional fields then keep their defaults.
	 */
	public Framework(String line) {
		if (StringUtils.isNotEmpty(line)) {
			operationNumber = line.substring(0, 8);
			String mainString = line.substring(line.indexOf("{") + 1, line.indexOf("}"));
			String[] lineArray = mainString.split(FIELD_SEPARATOR);
			int length = lineArray.length;

			if (length > 6) {
				setOperation(lineArray[0]);
				setDate(lineArray[1]);
				setTime(lineArray[2]);
				setSide(lineArray[3]);
				setWorkstation(lineArray[4]);
				setUser(lineArray[5]);
				setCurrency(lineArray[6]);

				if (length > 7) {
					// Currency at index 6 is already set here, so each parsed denomination is
					// tagged with it.
					setMix(getDenominations(lineArray[7], getCurrency()));
				}

				if (length > 8) {
					setDefects(getDefects(lineArray[8]));
				}

				if (length > 9) {
					setSuspectNumber(StringUtils.getNumber(lineArray[9]));
				}

				if (length > 10) {
					setSuspects(getSuspects(lineArray[10]));
				}

				if (length > 11) {
					setUnrecognized(StringUtils.getNumber(lineArray[11]));
				}

				if (length > 12) {
					setResult(StringUtils.getNumber(lineArray[12]));
				}

			}
		}
	}

	/**
	 * The mix array reference is shared with the source, while defects and suspects go into new
	 * lists. Adding to a clone's lists therefore leaves the source's lists unchanged, though the
	 * elements themselves are shared.
	 */
	public Framework(Framework framework) {
		setOperationNumber(framework.getOperationNumber());
		setOperation(framework.getOperation());
		setDate(framework.getDate());
		setTime(framework.getTime());
		setSide(framework.getSide());
		setWorkstation(framework.getWorkstation());
		setUser(framework.getUser());
		setCurrency(framework.getCurrency());
		setMix(framework.getMix());
		setDefects(framework.getDefects() == null ? null : new ArrayList(framework.getDefects()));
		setSuspectNumber(framework.getSuspectNumber());
		setSuspects(framework.getSuspects() == null ? null : new ArrayList(framework.getSuspects()));
		setUnrecognized(framework.getUnrecognized());
		setResult(framework.getResult());
	}

	public String getOperationNumber() {
		return operationNumber;
	}

	public void setOperationNumber(String operationNumber) {
		this.operationNumber = operationNumber;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getSide() {
		return side;
	}

	public void setSide(String side) {
		this.side = side;
	}

	public String getWorkstation() {
		return workstation;
	}

	public void setWorkstation(String workstation) {
		this.workstation = workstation;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public Denomination[] getMix() {
		return mix;
	}

	public void setMix(Denomination[] mix) {
		this.mix = mix;
	}

	public Collection getDefects() {
		return defects;
	}

	public void setDefects(Collection defects) {
		this.defects = defects;
	}

	public int getSuspectNumber() {
		return suspectNumber;
	}

	public void setSuspectNumber(int suspectNumber) {
		this.suspectNumber = suspectNumber;
	}

	public Collection getSuspects() {
		return suspects;
	}

	public void setSuspects(Collection suspects) {
		this.suspects = suspects;
	}

	public int getUnrecognized() {
		return unrecognized;
	}

	public void setUnrecognized(int unrecognized) {
		this.unrecognized = unrecognized;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	/**
	 * Returns the next operation number after the last line of the given file. For example,
	 * "op000041{...}" gives "000041", which is incremented to 42 and padded to "op000042". An
	 * empty file or an IOException gives "op000000". A non-numeric segment throws
	 * NumberFormatException, which is not caught here.
	 */
	private static String getOperationNumber(String frameworkFileName) {
		String operationNumber = "";
		String operationString = "op000000";

		try {
			String line = FileTools.getLastLineFromFile(new File(frameworkFileName));
			if (StringUtils.isNotEmpty(line)) {
				operationString = line.substring(2, 8);
				operationNumber = operationString;
				if (!operationNumber.equals("op999999")) {
					int number = Integer.parseInt(operationNumber);
					number++;
					operationNumber = String.valueOf(number);
					operationString = "";
					// pad the incremented number with leading zeros
					for (int i = 0; i < OPERATION_NUMBER_SIZE - operationNumber.length(); i++) {
						operationString += "0";
					}
					operationString = "op" + operationString + operationNumber;
				} else
					return operationString;
			} else
				return operationString;
		} catch (IOException ioe) {
			return operationString;
		}
		return operationString;
	}

	/**
	 * Null fields print as "null". Mix, defects and suspects go through their parse helpers, so an
	 * empty or null collection prints as an empty field.
	 */
	public String toString() {
		StringBuffer frameworkBuffer = new StringBuffer();
		frameworkBuffer.append(getOperationNumber());
		frameworkBuffer.append("{");
		frameworkBuffer.append(getOperation());
		frameworkBuffer.append(FIELD_SEPARATOR);
		frameworkBuffer.append(getDate());
		frameworkBuffer.append(FIELD_SEPARATOR);
		frameworkBuffer.append(getTime());
		frameworkBuffer.append(FIELD_SEPARATOR);
		frameworkBuffer.append(getSide());
		frameworkBuffer.append(FIELD_SEPARATOR);
		frameworkBuffer.append(getWorkstation());
		frameworkBuffer.append(FIELD_SEPARATOR);
		frameworkBuffer.append(getUser());
		frameworkBuffer.append(FIELD_SEPARATOR);
		frameworkBuffer.append(getCurrency());
		frameworkBuffer.append(FIELD_SEPARATOR);
		frameworkBuffer.append(parseMix(getMix()));
		frameworkBuffer.append(FIELD_SEPARATOR);
		frameworkBuffer.append(parseDefects(getDefects()));
		frameworkBuffer.append(FIELD_SEPARATOR);
		frameworkBuffer.append(getSuspectNumber());
		frameworkBuffer.append(FIELD_SEPARATOR);
		frameworkBuffer.append(parseSuspects(getSuspects()));
		frameworkBuffer.append(FIELD_SEPARATOR);
		frameworkBuffer.append(getUnrecognized());
		frameworkBuffer.append(FIELD_SEPARATOR);
		frameworkBuffer.append(getResult());
		frameworkBuffer.append("}");
		return frameworkBuffer.toString();
	}

	/**
	 * Writes each denomination as value/notes joined by "#", so 20x3 and 50x1 give "20/3#50/1".
	 * The trailing "#" is removed, and a null or empty array gives "".
	 */
	public static String parseMix(Denomination[] denoms) {
		if (denoms != null) {
			StringBuffer mixBuffer = new StringBuffer();
			Denomination denom;
			if (denoms != null && denoms.length > 0) {
				for (int i = 0; i < denoms.length; i++) {
					denom = denoms[i];
					mixBuffer
							.append(denom.getValue() + SLASH_SEPARATOR + denom.getNotes());
					mixBuffer.append(SHARP_SEPARATOR);
				}
				mixBuffer.deleteCharAt(mixBuffer.length() - 1);
			}
			return mixBuffer.toString();
		} else
			return new String("");
	}

	/**
	 * The inverse of parseMix: each "#" item must be "value/notes" with integer parts, or parsing
	 * throws. Items are added through Denomination.add. An empty input yields a zero-length array,
	 * not null.
	 */
	private static Denomination[] getDenominations(String mix, String currency) {

		Denomination[] denoms = new Denomination[0];
		Denomination denom;

		if (StringUtils.isNotEmpty(mix)) {
			String[] mixInfo = mix.split(SHARP_SEPARATOR);

			for (int i = 0; i < mixInfo.length; i++) {
				String[] denomInfo = mixInfo[i].split(SLASH_SEPARATOR);
				int value = Integer.parseInt(denomInfo[0]);
				int notes = Integer.parseInt(denomInfo[1]);

				denom = new Denomination(value, notes, currency);
				denoms = Denomination.add(denoms, denom, true);
			}
			return denoms;
		}
		return denoms;
	}

	/**
	 * Each "#" item must hold "variant/reason"; an item without "/" throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static Collection getDefects(String data) {
		Collection defects = new ArrayList();
		Defect defect;

		if (StringUtils.isNotEmpty(data)) {
			String[] noteInfo = data.split(SHARP_SEPARATOR);

			for (int i = 0; i < noteInfo.length; i++) {
				String[] defectInfo = noteInfo[i].split(SLASH_SEPARATOR);

				defect = new Defect();
				defect.setVariant(defectInfo[0]);
				defect.setReason(defectInfo[1]);

				defects.add(defect);
			}
			return defects;
		}
		return defects;
	}

	/**
	 * Each defect's own parse() text is joined by "#".
	 */
	private static String parseDefects(Collection defects) {
		StringBuffer defectsBuffer = new StringBuffer();
		Defect defect;

		if (defects != null && !defects.isEmpty()) {
			Iterator iterator = defects.iterator();

			while (iterator.hasNext()) {
				defect = (Defect) iterator.next();
				defectsBuffer.append(defect.parse());
				defectsBuffer.append(SHARP_SEPARATOR);
			}
			defectsBuffer.deleteCharAt(defectsBuffer.length() - 1);
		}

		return defectsBuffer.toString();
	}

	/**
	 * Each "#" item becomes one Suspect whose reason is the item's whole text.
	 */
	private static Collection getSuspects(String data) {
		Collection suspects = new ArrayList();
		Suspect suspect;

		if (StringUtils.isNotEmpty(data)) {
			String[] noteInfo = data.split(SHARP_SEPARATOR);
			for (int i = 0; i < noteInfo.length; i++) {
				suspect = new Suspect();
				suspect.setReason(noteInfo[i]);

				suspects.add(suspect);
			}
			return suspects;
		}
		return suspects;
	}

	private static String parseSuspects(Collection suspects) {
		StringBuffer suspectsBuffer = new StringBuffer();
		Suspect suspect;

		if (suspects != null && !suspects.isEmpty()) {
			Iterator iterator = suspects.iterator();
			while (iterator.hasNext()) {
				suspect = (Suspect) iterator.next();
				suspectsBuffer.append(suspect.getReason());
				suspectsBuffer.append(SHARP_SEPARATOR);
			}
			suspectsBuffer.deleteCharAt(suspectsBuffer.length() - 1);
		}

		return suspectsBuffer.toString();
	}

	/**
	 * The time must have four colon-separated numbers, hours through milliseconds, e.g.
	 * "10:15:30:250"; fewer parts throw ArrayIndexOutOfBoundsException.
	 */
	public java.util.Date getFrameworkDate() throws ParseException {
		Date date = DateUtils.parseTracerDate(getDate());
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		String[] time = getTime().split(":");

		cal.set(Calendar.HOUR, Integer.parseInt(time[0]));
		cal.set(Calendar.MINUTE, Integer.parseInt(time[1]));
		cal.set(Calendar.SECOND, Integer.parseInt(time[2]));
		cal.set(Calendar.MILLISECOND, Integer.parseInt(time[3]));

		return cal.getTime();
	}

	/**
	 * Only currency and operation are compared. This record's currency and operation must be
	 * non-null, or the call throws NullPointerException.
	 */
	public boolean isTheSame(Framework framework) {
		if (getCurrency().equals(framework.getCurrency()) && getOperation().equals(framework.getOperation()))
			return true;
		else
			return false;
	}

	/**
	 * Copies through the copy constructor rather than super.clone, so the same sharing rules
	 * apply.
	 */
	public Object clone() {
		return new Framework(this);
	}

	public void addMix(Denomination[] mix2) {
		setMix(Denomination.add(getMix(), mix2, true));
	}

	/**
	 * Appends into the current collection in place and creates a list only when none is set yet.
	 */
	public void addDefects(Collection defects) {
		Collection def = getDefects() == null ? new ArrayList() : getDefects();
		if (defects != null)
			def.addAll(defects);
		setDefects(def);
	}

	public void addSuspectNumber(int suspects) {
		setSuspectNumber(getSuspectNumber() + suspects);
	}

	public void addSuspects(Collection suspects) {
		Collection sus = getSuspects() == null ? new ArrayList() : getSuspects();
		if (suspects != null)
			sus.addAll(suspects);
		setSuspects(sus);
	}

	public void addUnrecognized(int unrec) {
		setUnrecognized(getUnrecognized() + unrec);
	}

	/**
	 * Sums value times notes only for denominations in this record's currency. For EUR with 20x3
	 * EUR, 50x1 EUR and 10x2 USD, the sum is 60 + 50 = 110. A null mix gives 0.
	 */
	public int getTotalAmount() {
		int result = 0;
		if (mix != null) {
			for (int i = 0; i < mix.length; i++) {
				if (mix[i].getCurrency().equals(currency))
					result += mix[i].getValue() * mix[i].getNotes();
			}
			return result;
		} else
			return result;
	}

	/**
	 * Merges only mix, counters, defects and suspects. Identity fields and result stay as they
	 * are, and nothing checks isTheSame first. The method returns this so calls can be chained.
	 */
	public Framework addFramework(Framework fwk) {
		addMix(fwk.getMix());
		addSuspectNumber(fwk.getSuspectNumber());
		addUnrecognized(fwk.getUnrecognized());
		addDefects(fwk.getDefects());
		addSuspects(fwk.getSuspects());

		return this;
	}

	/**
	 * Finds the text from the mix field through unrecognized inside toString, then cuts the last
	 * three characters. With result 1, the line ends ",0,1}" and ",1}" is dropped, leaving the
	 * five fields initFromHashtable reads. A null mix returns "".
	 */
	public String getFrameworkData() {
		String result = new String();
		Denomination[] dens = getMix();
		if (dens != null) {
			String totalString = toString();
			if (StringUtils.isNotEmpty(totalString)) {
				int fwkInfoIndex = totalString
						.indexOf(parseMix(getMix()) + FIELD_SEPARATOR + parseDefects(getDefects())
								+ FIELD_SEPARATOR + suspectNumber + FIELD_SEPARATOR + parseSuspects(getSuspects())
								+ FIELD_SEPARATOR + unrecognized);

				if (fwkInfoIndex != -1) {
					totalString = totalString.substring(fwkInfoIndex, totalString.length() - 3);
					result = totalString;
				}
			}
		}
		return result;
	}

	/**
	 * Defects and suspects become empty lists rather than null, so the add methods keep working.
	 * The null mix makes getFrameworkData return "" and getTotalAmount return 0.
	 */
	public void removeFrameworkData() {
		this.setMix(null);
		this.setSuspectNumber(0);
		this.setUnrecognized(0);
		this.setDefects(new ArrayList());
		this.setSuspects(new ArrayList());
		return;
	}

	/**
	 * Each key is looked up in lower case first, then in upper case when the value is empty. Date
	 * and time come from DateUtils, not from the table.
	 */
	private void initFromHashtable(Hashtable inData, String worksationKey) {
		operation = (String) inData.get(OPERATION);
		if (StringUtils.isEmpty(getOperation())) {
			operation = (String) inData.get(OPERATION.toUpperCase());
		}

		date = DateUtils.getTracerDate();
		time = DateUtils.getTracerTime();

		side = (String) inData.get(SIDE);
		if (StringUtils.isEmpty(getSide())) {
			side = (String) inData.get(SIDE.toUpperCase());
		}
		workstation = (String) inData.get(worksationKey);
		if (StringUtils.isEmpty(getWorkstation())) {
			workstation = (String) inData.get(worksationKey.toUpperCase());
		}

		user = (String) inData.get(USER);
		if (StringUtils.isEmpty(getUser())) {
			user = (String) inData.get(USER.toUpperCase());
		}

		currency = (String) inData.get(CURRENCY);
		if (StringUtils.isEmpty(getCurrency())) {
			currency = (String) inData.get(CURRENCY.toUpperCase());
		}

		String frameworkData = (String) inData.get(FRAMEWORK);
		if (StringUtils.isEmpty(frameworkData)) {
			frameworkData = (String) inData.get(FRAMEWORK.toUpperCase());
		}

		// The framework value holds up to five comma fields: mix, defects, suspect count, suspects
		// and unrecognized. This matches getFrameworkData's output.
		if (StringUtils.isNotEmpty(frameworkData)) {
			String[] splittedItems = frameworkData.split(FIELD_SEPARATOR);
			int length = splittedItems.length;
			if (length > 0) {
				// Currency must be resolved above before this line, because each denomination
				// takes it.
				setMix(getDenominations(splittedItems[0], currency));
			}
			if (length > 1)
				setDefects(getDefects(splittedItems[1]));

			if (length > 2)
				setSuspectNumber(StringUtils.getNumber(splittedItems[2]));

			if (length > 3)
				setSuspects(getSuspects(splittedItems[3]));

			if (length > 4)
				setUnrecognized(StringUtils.getNumber(splittedItems[4]));
		}

		// This needs the workstation resolved above. The operation number is then read from that
		// workstation's file, so it continues the numbering found there.
		frameworkFileName = Tracer.getLastFrameworkFileName(CommonTools.getRecyclerIDFromConfig(workstation));
		operationNumber = getOperationNumber(frameworkFileName);
	}

}
