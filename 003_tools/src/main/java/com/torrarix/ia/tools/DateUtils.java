package com.torrarix.ia.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

/**
 *
 * <p>Description: Clase de Utilidades de Fechas</p>
 * Formateo y Conversion de Fecha que se almacena en la base de datos, y las fechas mostradas
 * o introducidas por los usuarios.
 */
public class DateUtils {

	/**
	 * All three tracer formats are shared static instances built from these patterns, with lenient
	 * parsing, so "55-01-2020" parses by rolling the surplus days into the next month.
	 */
	private final static String tracerDatePattern = "dd-MM-yyyy";
	private final static String tracerTimePattern = "HH:mm:ss:SSS";
	private final static String tracerDateTimePattern = "dd-MM-yyyy HH:mm:ss:SSS";

	/**
	 * The isValidTracer* methods reject rolled-over values by formatting the parsed result again
	 * and comparing it with the input.
	 */
	private final static SimpleDateFormat tracerDateFormat = new SimpleDateFormat(tracerDatePattern);
	private final static SimpleDateFormat tracerTimeFormat = new SimpleDateFormat(tracerTimePattern);
	private final static SimpleDateFormat tracerDateTimeFormat =new SimpleDateFormat(tracerDateTimePattern);


	/**
	 * Devuelve la hora actual con el pattern de la traza tracerTimePattern
	 * @return el formateo de la hora actual
	 */
	public static String getTracerTime()
	{
		return getTracerTime(new Date());
	}

	/**
	 * Devuelve la hora proporcionada con el pattern de la traza tracerTimePattern
	 * @param date Date a formatear con la hora a mostrar
	 * @return el formateo de la hora proporcionada
	 */
	public static String getTracerTime(Date date)
	{
		synchronized (tracerTimeFormat) { return tracerTimeFormat.format(date); }
	}

	/**
	 * Devuelve la fecha actual con el pattern de la traza tracerDatePattern
	 * @return el formateo de la fecha actual
	 */
	public static String getTracerDate()
	{
		return getTracerDate(new Date());
	}

	/**
	 * Devuelve la fecha proporcionada con el pattern de la traza tracerDatePattern
	 * @param date Date a formatear con la fecha a mostrar
	 * @return el formateo de la fecha proporcionada
	 */
	public static String getTracerDate(Date date)
	{
		synchronized (tracerDateFormat) { return tracerDateFormat.format(date); }
	}

	/**
	 * Devuelve la fecha proporcionada con el pattern de la traza tracerDateTimePattern
	 * @param date Date a formatear con la fecha a mostrar
	 * @return el formateo de la fecha proporcionada
	 */
	public static String getTracerDateTime(Date date)
	{
		synchronized (tracerDateTimeFormat) { return tracerDateTimeFormat.format(date); }
	}

	/**
	 * Parsea una hora proporcionada en formato de traza y la devuelve en un objeto Date
	 * @param time hora parseada del formato de traza
	 * @return la hora parseada en un objeto Date
	 * @throws ParseException
	 */
	public static Date parseTracerTime(String time) throws ParseException
	{
		synchronized (tracerTimeFormat) { return tracerTimeFormat.parse(time); }
	}

	/**
	 * Parsea una fecha proporcionada en formato de traza y la devuelve en un objeto Date
	 * @param date fecha parseada del formato de traza
	 * @return la fecha parseada en un objeto Date
	 * @throws ParseException
	 */
	public static Date parseTracerDate(String date) throws ParseException
	{
		synchronized (tracerDateFormat) { return tracerDateFormat.parse(date); }
	}

	/**
	 * Parsea una fecha y hora proporcionada en formato de traza y la devuelve en un objeto Date
	 * @param date fecha y hora parseada del formato de traza
	 * @return la fecha y hora parseada en un objeto Date
	 * @throws ParseException
	 */
	public static Date parseTracerDateTime(String date) throws ParseException
	{
		synchronized (tracerDateTimeFormat) { return tracerDateTimeFormat.parse(date); }
	}

	/**
	 * Parsea una hora proporcionada en formato de la aplicacion y la devuelve en un objeto Date
	 * @param date hora parseada en formato de la aplicacion
	 * @return la hora parseada en un objeto Date
	 * @throws ParseException
	 */
	public static Date parseApplicationTime(String date) throws ParseException
	{
		return getApplicationTimeFormat().parse(date);
	}

	/**
	 * Parsea una fecha proporcionada  en formato de la aplicacion y la devuelve en un objeto Date
	 * @param date fecha parseada en formato de la aplicacion
	 * @return la fecha parseada en un objeto Date
	 * @throws ParseException
	 */
	public static Date parseApplicationDate(String date) throws ParseException
	{
		return getApplicationDateFormat().parse(date);
	}

	/**
	 * Formato para horas de la aplicación. Si es incorrecto se devuelve el
	 * formato de la traza
	 * @return formato de la hora de la aplicación
	 */
	public static SimpleDateFormat getApplicationTimeFormat()
	{
		// Falls back to the tracer format when the property lookup or the pattern throws. A null
		// property makes the constructor throw, and so does an invalid pattern.
		SimpleDateFormat applicationTimeFormat = new SimpleDateFormat(tracerTimePattern);

		try
		{
        	applicationTimeFormat = new SimpleDateFormat(IsbanProperties.getProperty("APL.TIMEPATERN"));
        }
        catch(Exception e)
        {
        }

        return applicationTimeFormat;
	}

	/**
	 * Formato para fechas de la aplicación. Si es incorrecto se devuelve el
	 * formato de la traza
	 * @return formato de la fecha de la aplicación
	 */
	public static SimpleDateFormat getApplicationDateFormat()
	{
		// Same fallback rule as for the time format: any exception while reading or building the
		// pattern leaves the tracer date format.
		SimpleDateFormat applicationDateFormat = new SimpleDateFormat(tracerDatePattern);

		try
		{
        	applicationDateFormat = new SimpleDateFormat(IsbanProperties.getProperty("APL.DATEPATERN"));
        }
        catch(Exception e)
        {
        }

        return applicationDateFormat;
	}

	/**
     * Devuelve la hora proporcionada con el pattern de la aplicación applicationTimePattern
     * @param date Date a formatear con la hora a mostrar
     * @return el formateo de la fecha proporcionada
     */
    public static String getApplicationTime(Date date)
    {
    	// Each call builds its own application format, with the tracer format as fallback.
        return getApplicationTimeFormat().format(date);
    }

	/**
     * Devuelve la fecha proporcionada con el pattern de la aplicación applicationDatePattern
     * @param date fecha a formatear con la fecha a mostrar
     * @return el formateo de la fecha proporcionada
     */
    public static String getApplicationDate(Date date)
    {
    	// Same rule as getApplicationTime, with the tracer date format as fallback.
        return getApplicationDateFormat().format(date);
    }

	/**
	 * Comprueba si la fecha del formato especificado es valida
	 * @param date : Fecha a validar
	 * @return TRUE si originalmente la fecha está en el patrón DD-MM-YYYY y la fecha es valida,
	 * y FALSE si originalmente la fecha no está en el patrón DD-MM-YYYY o la fecha no es valida
	 */
	public static boolean isValidTracerDate(String date)
	{
		try
		{
			//La primera llamada rompe con la excepción, la segunda comprueba que el patrón de la
			//fecha metida sea DD-MM-YYYY. Hay que hacerlo así, ya que la clase SimpleDateFormat
			//parsea también con días del tipo 55, y por lo tanto hay que comprobar que la fecha de
			//entrada al formatearse de nuevo da el mismo texto original.
			parseTracerDate(date);

			// The input is accepted only if the round trip returns it unchanged. "31-02-2020"
			// parses leniently to 02-03-2020 and is rejected. "1-1-2020" formats back as
			// "01-01-2020" and is rejected too, so zero padding is required.
			if(getTracerDate(parseTracerDate(date)).equals(date))
			{
				return true;
			}

			return false;
		}
		catch(ParseException e)
		{
			return false;
		}
	}

	/**
	 * Comprueba si la hora del formato especificado es valida
	 * @param time : Hora a validar
	 * @return TRUE si originalmente la hora está en el patrón HH:mm:ss:SSS y la hora es valida,
	 * y FALSE si originalmente la hora no está en el patrón HH:mm:ss:SSS o la hora no es valida
	 */
	public static boolean isValidTracerTime(String time)
	{
		try
		{
			// The same round-trip rule applies to HH:mm:ss:SSS, so "25:00:00:000" and unpadded
			// fields both return false.
			if(getTracerTime(parseTracerTime(time)).equals(time))
			{
				return true;
			}

			return false;
		}
		catch(ParseException e)
		{
			return false;
		}
	}


	/**
	 * Comprueba si la fecha del formato especificado es valida
	 * @param date : Fecha a validar
	 * @return TRUE si originalmente la fecha está en el patrón de fecha de la aplicación y la fecha es valida,
	 * y FALSE si originalmente la fecha no está en ese patrón o la fecha no es valida
	 */
	public static boolean isValidApplicationDate(String date)
	{
		try
		{
			// The pattern is read once for parsing and again for formatting. Both lookups must
			// give the same pattern for a valid date to round-trip.
			if(getApplicationDateFormat().format(parseApplicationDate(date)).equals(date))
			{
				return true;
			}

			return false;
		}
		catch(ParseException e)
		{
			return false;
		}
	}

	/**
	 * Comprueba si la hora del formato especificado es valida
	 * @param time : Hora a validar
	 * @return TRUE si originalmente la hora está en el patrón de hora de la aplicación y la hora es valida,
	 * y FALSE si originalmente la hora no está en ese patrón o la hora no es valida
	 */
	public static boolean isValidApplicationTime(String time)
	{
		try
		{
			if(getApplicationTimeFormat().format(parseApplicationTime(time)).equals(time))
			{
				return true;
			}

			return false;
		}
		catch(ParseException p)
		{
			return false;
		}
	}

	/**
	 * String to DateStamp
	 * @param date : Fecha en formato texto
	 * @return DateStamp, formato esperado por la query.
	 * dd-mm-yyyy
	 */
	public static String stringToDateStamp(String date)
	{
		// Returns "" for null input, for anything other than three fields split on "/" or "-", and
		// for non-numeric fields.
		String response = "";
		Calendar time = Calendar.getInstance();
		String[] fields = null;
		int day = 0;
		int month = 0;
		int year = 0;

		if(date != null)
		{
			fields = date.split("[\\/-]");

			if(fields.length == 3)
			{
				try
				{
					day = Integer.parseInt(fields[0]);
					month = Integer.parseInt(fields[1]) - 1;  // Enero = 0 en java
					// Two-digit years are always placed in 2000-2099, so "24" becomes 2024.
					if(fields[2].length() == 2) fields[2] = "20"+fields[2];   // Traducimos el formato yy a yyyy
					year = Integer.parseInt(fields[2]);

					// Calendar is lenient here, so out-of-range days roll over. "32/1/24" gives
					// "1-2-2024". The output is not zero-padded, as in "5-3-2024".
					time.set(year, month, day);

					response = time.get(Calendar.DATE)+"-"+(time.get(Calendar.MONTH) + 1)+"-"+time.get(Calendar.YEAR);
				}
				catch(Exception e)
				{
					response = "";
				}
			}
		}

		return response;
	}

	/**
	 * String to Range DateStamp
	 * @return Vector con strings en formato DateStamp
	 * dd-mm-yyyy
	 */
	public static Vector stringToDateStampRange(String dateStart, String dateEnd)
	{
		Vector response = new Vector();
		// The result is wrapped in parentheses because reverseFileDateStamp reads only what lies
		// between the last "(" and ")". An unparsable input becomes "()", which yields null.
		Date timeStart = reverseFileDateStamp("("+stringToDateStamp(dateStart)+")");
		Date timeEnd = reverseFileDateStamp("("+stringToDateStamp(dateEnd)+")");
		Calendar time = Calendar.getInstance();

		// A missing or unparsable end date means today. An unparsable start date leaves the vector
		// empty.
		if(timeEnd == null) timeEnd = time.getTime();

		if(timeStart != null && timeEnd != null)
		{
			time.setTime(timeStart);

			// Both ends are inclusive. Both dates keep the time of day of their
			// Calendar.getInstance call, with the start taken first, so a start on the same day as
			// the end still produces one entry.
			while(time.getTime().before(timeEnd) || time.getTime().equals(timeEnd))
			{
				response.add(getTracerDate(time.getTime()));
				time.add(Calendar.DATE, 1);
			}
		}

		return response;
	}

	/**
	 * Reverse DateStamp operation
	 * Parses a String in DateStamp format and converts to Date Java Object
	 * @param dateStamp : DateStamp format <(dd-MM-yyyy)>
	 * @return Date Java Object.
	 */
	public static Date reverseFileDateStamp(String dateStamp)
	{
		Date result =  null;
    	Calendar date = Calendar.getInstance();

		String[] splittedDateString = null;
		String[] numbers = new String[3];
		String dateString = "";

		int dateFirstIndex = 0;
		int dateEndIndex = 0;

		int day = 0;
		int month = 0;
		int year = 0;

		// dateStamp must not be null, because these calls run outside the try. Only the last
		// parenthesised pair is read.
		dateFirstIndex = dateStamp.lastIndexOf("(");
		dateEndIndex = dateStamp.lastIndexOf(")");

		if(dateFirstIndex >= 0 && dateEndIndex > 0 && dateEndIndex > dateFirstIndex)
		{
			dateString = dateStamp.substring(dateFirstIndex, dateEndIndex + 1);
			splittedDateString = dateString.split("[()-]");

			if (splittedDateString != null && splittedDateString.length >= 3)
			{
				int j = 0;
				for(int i = 0; i < splittedDateString.length; i++)
				{
					if(splittedDateString[i].length() > 0)
					{
						numbers[j] = splittedDateString[i];
						j++;
					}

					if(j==3) break;
				}
			}

			// If fewer than three numbers were found, numbers holds nulls and parseInt throws. The
			// catch then leaves the result null.
			try
			{
				day = Integer.parseInt(numbers[0]);
				month = Integer.parseInt(numbers[1]);
				year = Integer.parseInt(numbers[2]);

				// Only the date fields are set, so the result keeps the current time of day.
				// Lenient rolling also applies to out-of-range days and months.
				date.set(Calendar.DATE, day);
				date.set(Calendar.MONTH, month-1);   // Enero = 0
				date.set(Calendar.YEAR, year);

				result = new Date(date.getTimeInMillis());
			}
			catch(Exception e)
			{
			}
		}

		return result;
	}

	/**
	 * Obtiene un rango de fechas entre dos fechas dadas
	 * En caso de retornar un vector vacío es que las fechas no
	 * se han podido parsear correctamente.
	 * @param dateStart : String que contiene la fecha de inicio
	 * @param dateEnd : String que contiene la fecha de fin
     * @param maxDays : Numero máximo de días
	 * @return Vector de tipo texto
	 */
	public static Vector getDateRange(String dateStart, String dateEnd, String maxDays)
	{
		Vector dates = null;
		Calendar actualTime = Calendar.getInstance();

		// Si no hay fecha de inicio, se toma los días que se tienen como máximo
		if(dateStart == null || dateStart.equals(""))
		{
			// maxDays must be numeric when dateStart is empty. Otherwise a NumberFormatException
			// reaches the caller.
			actualTime.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(maxDays));
			dateStart = getTracerDate(actualTime.getTime());
		}

		// Si no hay fecha de fin, se toma el día actual
		if(dateEnd == null || dateEnd.equals("")) dateEnd = getTracerDate();

		dates = stringToDateStampRange(dateStart, dateEnd);

		return dates;
	}

	/**
	 * Método que compara los días de dos fechas, devolviendo 1, 0, -1 en caso de
	 * date1 > date2, date1 == date2 ó date1 < date2 respectivamente
	 * @param date1 : Primera fecha
	 * @param date2 : Segunda fecha
	 * @return int 1 | 0 | -1 según si date1 es mayor, igual o menor que date2
	 */
	public static int compareDate(Date date1, Date date2)
	{
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date1);
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(date2);

		// Only year, month and day of the default calendar are compared, so two instants on the
		// same local day return 0.
		int year = compare(Calendar.YEAR, cal1, cal2);

		if(year == 0)
		{
			int month = compare(Calendar.MONTH, cal1, cal2);

			if(month == 0)
			{
			    return compare(Calendar.DATE, cal1, cal2);
			}
			else
			{
			    return month;
			}
		}
		else
		{
			return year;
		}
	}

	/**
	 * Compara las horas de dos fechas
	 * @param date1 Fecha 1
	 * @param date2 Fecha 2
	 * @return  1 | 0 | -1  según si date1 es mayor, igual o menor que date2
	 */
	public static int compareTime(Date date1, Date date2)
	{
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date1);
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(date2);

		// Only hour, minute and second are compared. The date and the milliseconds are ignored, so
		// 23:00 on one day is greater than 08:00 on a later day.
		int hour = compare(Calendar.HOUR_OF_DAY, cal1, cal2);

		if(hour == 0)
		{
			int minute = compare(Calendar.MINUTE, cal1, cal2);

			if(minute == 0)
			{
			    return compare(Calendar.SECOND, cal1, cal2);
			}
			else
			{
			    return minute;
			}
		}
		else
		{
			return hour;
		}
	}

	/**
	 * Compara según el parametro dos calendarios
	 * @param field parametro a comparar
	 * @param calStart Calendario uno
	 * @param calEnd Calendario dos
	 * @return -1 | 0 | 1 según si el campo de calStart es menor, igual o mayor que el de calEnd
	 */
	private static int compare(int field, Calendar calStart, Calendar calEnd)
	{
	    if(calStart.get(field) < calEnd.get(field))
	    {
	    	return -1;
	    }
	    else if(calStart.get(field) > calEnd.get(field))
	    {
	    	return 1;
	    }
	    else
		{
	    	return 0;
		}
	}

	/**
	 * Devolvera la hora del sistema con el pattern de la aplicación
	 * proporcionando la hora (de 0 a 23) minutos (de 0 a 59) y segundos
	 * (de 0 a 59)
	 * @return hora formateada
	 */
	 public static String getApplicationHour(int hour, int minute, int second)
	 {
		 Calendar cal = Calendar.getInstance();

		 // Milliseconds keep their current value. They only show if the application time pattern
		 // includes them.
		 cal.set(Calendar.HOUR_OF_DAY, hour);
		 cal.set(Calendar.MINUTE, minute);
		 cal.set(Calendar.SECOND, second);

		 return getApplicationTime(cal.getTime());
	 }

	 /**
	  * Normaliza una cadena en formato D-M-YY a DD-MM-YYYY
	  * @param date
	  * @return fecha normalizada, o cadena vacía si no tiene tres partes
	  */
	public static String dateStampToApplicationDate(String date)
	{
        // date must not be null. A part that fails its check is kept unchanged, so the result is
        // not guaranteed to be DD-MM-YYYY. For example, "5-3-24" gives "05-03-2024".
        String[] splitDate = date.split("-");
        String day, month, year;

        if (splitDate.length == 3)
        {
             day = splitDate[0];
             month = splitDate[1];
             year = splitDate[2];

             if (day.length() > 0  && day.length() < 3 && StringUtils.isNumeric(day) )
             {
                  if (day.length() == 1) day = "0" + day;
             }
             if ( month.length() > 0 && month.length() < 3 && StringUtils.isNumeric(month) )
             {
                  if ( month.length() == 1 ) month = "0" + month;
             }
             if ( (year.length() == 2 || year.length() == 4) && StringUtils.isNumeric(year) )
             {
                  if ( year.length() == 2 ) year = "20" + year;
             }

             return day + "-" + month + "-" + year;
        }
        return "";
	}

	/**
	 * Devuelve la fecha pasada modificada sumandole X días
	 * @param date Fecha a modificar
	 * @param days Días a sumar sobre la fecha proporcionada
	 * @return Nueva fecha con los días sumados
	 */
	public static Date addDaysToDate(Date date, int days)
	{
		return dateCalc(date, days, true);
	}

	/**
	 * Devuelve la fecha pasada modificada restandole X días
	 * @param date Fecha a modificar
	 * @param days Días a restar sobre la fecha proporcionada
	 * @return Nueva fecha con los días restados
	 */
	public static Date deductDaysToDate(Date date, int days)
	{
		return dateCalc(date, days, false);
	}

	/**
	 * Este metodo devuelve una fecha que es el resultado de sumar o
	 * restar a otra fecha un determinado número de días
	 * @param date -> Fecha de partida
	 * @param days -> Días que le añadiremos o restaremos a 'date'
	 * @param add -> Booleano que indica si se suma o se resta. true --> se suma; false --> se resta
	 * @return java.util.Date con el resultado de haber sumado/restado a 'date' 'days' días
	 */
	private static Date dateCalc(Date date, int days, boolean add)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		if(add)
			cal.add(Calendar.DATE, days);
		else
			cal.add(Calendar.DATE, -days);

		return cal.getTime();
	}

	/**
	 * Calcula y devuelve el número de días que hay entre estas dos fechas
	 * 	@param  begin  :Primera fecha
	 * 	@param  end	   :Segunda fecha
	 *  @return   Devuelve la diferencia en días (begin - end)
	 */
	public static int daysDifference(Date begin, Date end)
	{
		// Cálculo de millis
		long diff = (begin.getTime() + TimeZone.getDefault().getOffset(begin.getTime()))
				- (end.getTime() + TimeZone.getDefault().getOffset(end.getTime()));
		// 86.400.000 = 24 horas * 60 minutos * 60 segundos * 1000 milisegundos
		long dayInMillis = 24 * 60 * 60 * 1000;

		// Número de días entre fechas
		long days = diff/dayInMillis;

		// The division truncates toward zero, so +36 h gives 1 and -36 h gives -1. A span beyond
		// the int range makes parseInt throw NumberFormatException.
		return Integer.parseInt(String.valueOf(days));
	}

	/**
	 * Metodo para sustituir la hora un objeto date por otro
	 * @param date date en el que se sustituye la hora
	 * @param hour hora que se introduce en el parametro date
	 * @return date con la fecha antigua y la nueva hora
	 */
	public static Date putHourToDate(Date date, String hour)
	{
		final int DATE_LENGTH = 10;
		Date result = null;

		String fecha = DateUtils.getTracerDateTime(date);
		// The first 10 characters of dd-MM-yyyy hold the date. hour must be in HH:mm:ss:SSS form,
		// otherwise the original date is returned unchanged.
		fecha = fecha.substring(0, DATE_LENGTH) + " " + hour;

		try
		{
			result = DateUtils.parseTracerDateTime(fecha);
		}
		catch(ParseException e)
		{
			result = date;
		}

		return result;
	}
}
