package com.torrarix.ia.tools.fileAnalyzer;

import com.torrarix.ia.tools.DateUtils;
import com.torrarix.ia.tools.StringUtils;
import com.torrarix.ia.tools.fileAnalyzer.exception.FileAnalyzerException;
import com.torrarix.ia.tools.fileAnalyzer.info.DatabaseInfo;
import com.torrarix.ia.tools.fileAnalyzer.info.FileInfo;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * All methods are static and share the fileInfo, inDataInfo and databaseInfo state, so calls are
 * not independent. For example, createStringData can change fileInfo's field separator for every
 * later call.
 */
public class FileMapper extends FileAccess {

    /**
     * Lista de caracteres alternativos que se pueden usar como separador de campos.
     */
    private static final String SEPARATOR_CHARACTERS = ",;#$&@*!?^.:/-+\u00ef\u00bf\u00bd";

    /**
     * Crea el String con el formato de fichero a partir del Hastable con los datos
     * obtenidos del fa_data.
     */
    private static String createStringData() {
        String fileStringStr = new String();
        if (StringUtils.isNotEmpty(inDataInfo.getIndex())) {
            // The index value is stored under the index field name, replacing any value there, so
            // it is written at that field's position.
            inDataInfo.getInData().put(fileInfo.getFileIndex(), inDataInfo.getIndex());
        }

        String[] splitInfo = fileInfo.getFieldData();
        for (int i = 0; i < splitInfo.length; i++) {
            String field = splitInfo[i].trim();
            if (inDataInfo.getInData().containsKey(field)) {
                // Recuperamos el valor de dicho campo.
                String info = (String) inDataInfo.getInData().get(field);
                // This is read for each field because an earlier field may already have switched
                // the separator.
                char oldFieldSeparator = fileInfo.getFieldSeparator().charAt(0);
                // Miramos si el valor contiene el caracter separador.
                if (info.indexOf(oldFieldSeparator) != -1) {
                    char newFieldSeparator = FileInfo.getNewFieldSeparator(
                            fileInfo.getFieldSeparator(), info);

                    // A blank result means none of the configured alternatives fits, so the fixed
                    // SEPARATOR_CHARACTERS list is tried and replaces the configured string
                    // entirely.
                    if (newFieldSeparator == ' ') {
                        newFieldSeparator = FileInfo.getNewFieldSeparator(
                                SEPARATOR_CHARACTERS, info);
                        fileInfo.setFieldSeparator(String.valueOf(newFieldSeparator));
                    } else {
                        // The configured separator string is cut to start at the chosen character,
                        // so it becomes the active one and the characters after it stay as
                        // alternatives. For example, ",;#" with ';' chosen becomes ";#".
                        int newSeparatorPosition = fileInfo.getFieldSeparator().indexOf(newFieldSeparator);
                        fileInfo.setFieldSeparator(fileInfo.getFieldSeparator().substring(newSeparatorPosition));
                    }
                    // Fields already written used the old separator, so they are switched to the
                    // new one to keep a single separator in the line.
                    fileStringStr = fileStringStr.replace(oldFieldSeparator, newFieldSeparator);

                } 
					 fileStringStr += info;
                fileStringStr += fileInfo.getFieldSeparator().charAt(0);
            } else {
                // An absent field still gets its separator so later fields keep their positions.
                // The trailing separator is removed by the callers.
                fileStringStr += fileInfo.getFieldSeparator().charAt(0);                
            }
        }
        return fileStringStr;
    }

    /**
     * Escribe el valor asociado al paramtero fa_data en un fichero secuencial.
     * Si el separador de campos utilizado es un "espacio en blanco" se busca
     * otro caracter prefijado para utilizar de mejor manera.
     */
    protected static void writeSecuential() throws FileAnalyzerException {
        // Preparamos el nombre del fichero que hay que utilizar.
        if (fileInfo.isIncludeDateInFileName()) {
            fileInfo.setFullFileName(fileInfo.getFullFileName(DateUtils.getTracerDate()));
        }
        writeStreamData(secuentialToString(), true);
        maxFileSizeInKbytes = 2000;// Resetea a un valor mayor el tamano maximo.
    }

    protected static void writeIndexed(String action) throws FileAnalyzerException {
        if (action.equals("add")) {
            writeDataToFile(indexedToString());
        } else if (action.equals("delete")) {
            inDataInfo.setIndex((String) inDataInfo.getInData().get(fileInfo.getFileIndex()));
            deleteKeyFromFile();
        } else if (action.equals("deleteall")) {
            deleteAllKeysFromFile();
        } else if (action.equals("modify") || action.equals("modifyadd")) {
            inDataInfo.setIndex((String) inDataInfo.getData().get(fileInfo.getFileIndex()));
            try {
                modifyKeyFromFile();
            } catch (FileAnalyzerException e) {
                // Only for modifyadd, a failed modify with error 32 (readIndex raises it when the
                // index is not found) or error 4 becomes an add. Any other error, and every error
                // under plain modify, is rethrown.
                if (action.equals("modifyadd") && (e.getErrorId() == 32 || e.getErrorId() == 4)) {
                    writeDataToFile(indexedToString());
                } else {
                    throw e;
                }
            }
        }
        // This reset is skipped when the write throws, and it also runs when the action matched
        // nothing.
        maxFileSizeInKbytes = 2000;// Resetea a un valor mayor el tamano maximo.
    }

    protected static void writeDatabase(String action) throws FileAnalyzerException {
        if (action.equals("modify")) {
            writeToDatabase(convertToSQLUpdateStatement());
        } else if (action.equals("delete") || action.equals("deleteall")) {
            writeToDatabase(convertToSQLDeleteStatement());
        } else if (action.equals("add")) {
            writeToDatabase(convertToSQLAddStatement());
        }
        maxFileSizeInKbytes = 2000;// Resetea a un valor mayor el tamano maximo.
    }

    /**
     * Convierte un String a formato indexado.
     * Si el separador de campos utilizado es un "espacio en blanco" se busca
     * otro caracter prefijado para utilizar de mejor manera.
     */
    protected static String indexedToString() {
        char oldFieldSeparator = fileInfo.getFieldSeparator().charAt(0);
        StringBuffer fileStringStr = new StringBuffer();
        // Creamos el String que queremos insertar en el fichero.
        fileStringStr.append(createStringData());
        // The first character is read before createStringData runs, because that call can change
        // it. The new separator prefixes the line only when it changed.
        char newFieldSeparator = fileInfo.getFieldSeparator().charAt(0);
        if (oldFieldSeparator != newFieldSeparator) {
            fileStringStr = fileStringStr.insert(0, newFieldSeparator);
        }
        if (fileStringStr.length() != 0) {
            fileStringStr.deleteCharAt(fileStringStr.length() - 1);
        }
        return fileStringStr.toString();
    }

    /**
     * Convierte un String a formato secuencial.</br>
     * Si el separador de campos utilizado es un "espacio en blanco" se busca
     * otro caracter prefijado para utilizar de mejor manera.
     */
    protected static String secuentialToString() {
        char oldFieldSeparator = fileInfo.getFieldSeparator().charAt(0);
        StringBuffer fileStringStr = new StringBuffer();
        // Creamos el String que queremos insertar en el fichero.
        fileStringStr.append(createStringData());
        char newFieldSeparator = fileInfo.getFieldSeparator().charAt(0);
        if (fileInfo.isIncludeTime()) {
            // The time is inserted before the date, so the finished line reads date, time, then
            // the data fields.
            fileStringStr.insert(0, DateUtils.getTracerTime() + newFieldSeparator);
        }
        if (fileInfo.isIncludeDate()) {
            fileStringStr.insert(0, DateUtils.getTracerDate() + newFieldSeparator);
        }
        if (oldFieldSeparator != newFieldSeparator) {
            fileStringStr = fileStringStr.insert(0, newFieldSeparator);
        }
        if (fileStringStr.length() != 0) {
            fileStringStr.deleteCharAt(fileStringStr.length() - 1);
        }

        return fileStringStr.toString();
    }

    /**
     * Duplica las comillas simples para usar el valor dentro de un literal SQL.
     */
    private static String escapeSqlString(String value) {
        if (value == null) {
            return null;
        }
        // Doubling the quote turns it's into it''s.
        return value.replace("'", "''");
    }

    /**
     * Devuelve el valor como literal numerico SQL; si no es un entero se usa
     * como literal de texto.
     */
    private static String toSqlIntegerLiteral(String value) {
        if (value == null) {
            return null;
        }
        try {
            // BigInteger normalises the number, so " 007" becomes 7. A value that is not an
            // integer, such as "12a", is emitted as the quoted text '12a'.
            return new BigInteger(value.trim()).toString();
        } catch (NumberFormatException e) {
            return "'" + escapeSqlString(value) + "'";
        }
    }

    /**
     * Convierte un String a una sentencia SQL de tipo update.
     */
    protected static String convertToSQLUpdateStatement() {
        StringBuffer sql = new StringBuffer();

        sql.append("update " + databaseInfo.getTable() + " set ");
        String[] splitInfo = databaseInfo.getFieldData();
        String[] splitFieldTypes = databaseInfo.getFieldTypes();
        if (splitInfo.length == splitFieldTypes.length) {
            // Each field present in the input gets a placeholder in field-list order, so
            // parameters must be bound in that same order.
            for (int i = 0; i < splitInfo.length; i++) {
                String field = splitInfo[i].trim();
                if (inDataInfo.getInData().containsKey(field)) {
                    sql.append(field + " = ?" + ",");
                }
            }
        }
        if (sql.length() != 0) {
            sql.deleteCharAt(sql.length() - 1);
        }
        sql.append(" where " + databaseInfo.getFileIndex() + " = ");
        int indexPosition = fileInfo.getIndexPosition();
        // The index literal is quoted only for the "String" type. The "int" type goes through
        // toSqlIntegerLiteral.
        if (splitFieldTypes[indexPosition].equals("String")) {
            sql.append("'" + escapeSqlString(inDataInfo.getIndex()) + "'");
        } else if (splitFieldTypes[indexPosition].equals("int")) {
            sql.append(toSqlIntegerLiteral(inDataInfo.getIndex()));
        }
        return sql.toString();
    }

    /**
     * Convierte un String a una sentencia SQL de tipo delete.
     */
    protected static String convertToSQLDeleteStatement() {
        StringBuffer sql = new StringBuffer();
        sql.append("delete from " + databaseInfo.getTable() + " where " + databaseInfo.getFileIndex() + " = ");
        String[] splitFieldTypes = databaseInfo.getFieldTypes();
        int indexPosition = fileInfo.getIndexPosition();
        if (splitFieldTypes[indexPosition].equals("String")) {
            sql.append("'" + escapeSqlString(inDataInfo.getIndex()) + "'");
        } else if (splitFieldTypes[indexPosition].equals("int")) {
            sql.append(toSqlIntegerLiteral(inDataInfo.getIndex()));
        }
        return sql.toString();
    }

    /**
     * Convierte un String a una sentencia SQL de tipo add.
     */
    protected static String convertToSQLAddStatement() {
        StringBuffer sql = new StringBuffer();
        sql.append("insert into " + databaseInfo.getTable() + " (");

        String[] splitInfo = databaseInfo.getFieldData();
        String[] splitFieldTypes = databaseInfo.getFieldTypes();
        if (splitInfo.length == splitFieldTypes.length) {
            for (int i = 0; i < splitInfo.length - 1; i++) {
                String field = splitInfo[i].trim();
                sql.append(field + ",");
            }
            sql.append(splitInfo[splitInfo.length - 1].trim() + ") values (");
            // A present field gets a placeholder. An absent index column gets the index literal.
            // Any other absent column gets '' for String and null for other types.
            for (int i = 0; i < splitInfo.length; i++) {
                String field = splitInfo[i].trim();
                if (inDataInfo.getInData().containsKey(field)) {
                    sql.append("?" + ",");
                } else if (splitFieldTypes[i].equals("String")) {
                    if (databaseInfo.getIndexPosition() == i) {
                        sql.append("'" + escapeSqlString(inDataInfo.getIndex()) + "'" + ",");
                    } else {
                        sql.append("'',");
                    }
                } else {
                    if (databaseInfo.getIndexPosition() == i) {
                        sql.append(toSqlIntegerLiteral(inDataInfo.getIndex()) + ",");
                    } else {
                        sql.append("null,");
                    }
                }
            }
        }
        // This removes the trailing comma before the closing parenthesis.
        if (sql.length() != 0) {
            sql.deleteCharAt(sql.length() - 1);
        }
        sql.append(")");
        return sql.toString();
    }

    /**
     * Dado un index y un fichero busca ese index el fichero y lo devuelve en un
     * Hastable.
     * En caso de no existir el index devuelve un error.
     * En caso de haber pedido una propiedad y estar vacia devuelve un error.
     */
    protected static Hashtable readIndex(String date) throws FileAnalyzerException {
        Hashtable hashtable = new Hashtable();
        List listToRead = new ArrayList();
        if (StringUtils.isEmpty(date)) {
            listToRead = readLines(fileInfo.getFullFileName());
        } else {
            listToRead = readLines(fileInfo.getFullFileName(date));
        }
        int indexNumber = fileInfo.getIndexPosition();
        if (listToRead.size() != 0) {
            Iterator iterator = listToRead.iterator();
            // The loop keeps scanning after a match, so the last matching line wins.
            while (iterator.hasNext()) {
                String info = (String) iterator.next();
                String[] splitInfo = FileInfo.split(info, fileInfo.getFieldSeparator());
                if (splitInfo[indexNumber].equals(inDataInfo.getIndex())) {
                    hashtable = readNewString(info);
                }
            }
        }
        // Si no se ha encontrado el indice, devolvemos una excepcion
        if (hashtable.isEmpty()) {
            throw new FileAnalyzerException(32,
                    "fa_index", "Indice no encontrado");
        }
        // When a property is requested, the result shrinks to a single "fa_data" entry. A missing
        // or empty value raises error 34.
        if (StringUtils.isNotEmpty(inDataInfo.getProperty())) {
            String propertyValue = (String) hashtable.get(inDataInfo.getProperty());
            hashtable.clear();
            if (StringUtils.isNotEmpty(propertyValue)) {
                hashtable.put("fa_data", propertyValue);
            } else {
                throw new FileAnalyzerException(34,
                        "fa_data", "Valor de fa_property vacio");
            }
        }
        return hashtable;
    }

    /**
     * Lee todo el fichero asociado a los parametros de entrada y la mapea en un
     * Vector de Hashtable.
     * El formato puede ser indexado o secuencial.
     */
    protected static Vector readData(String date) throws FileAnalyzerException {
        List listToRead = new ArrayList();
        Hashtable mapedData = new Hashtable();
        Vector vector = new Vector();
        if (StringUtils.isEmpty(date)) {
            listToRead = readLines(fileInfo.getFullFileName());
        } else {
            listToRead = readLines(fileInfo.getFullFileName(date));
        }

        Iterator iterator = listToRead.iterator();
        while (iterator.hasNext()) {
            String line = (String) iterator.next();
            if (StringUtils.isNotEmpty(line)) {
                // A line is read in the old format only when the separator is not "{", the first
                // "{" is at position 12, and the first 12 characters form a valid tracer time.
                // Every other line is read in the new format.
                if (fileInfo.getFieldSeparator().equals("{") || line.indexOf("{") != 12
                        || !DateUtils.isValidTracerTime(line.substring(0, 12))) {
                    mapedData = readNewString(line);
                } else {
                    mapedData = readOldString(line);
                    // The date is added only when it is a valid tracer date. The time always comes
                    // from the first 12 characters.
                    if (DateUtils.isValidTracerDate(date)) {
                        mapedData.put("date", date.trim());
                    }
                    mapedData.put("time", line.substring(0, 12).trim());
                }
                // Ahora comprobamos que el mapeo se haya realizado bien.
                if (!mapedData.isEmpty()) {
                    vector.add(mapedData);
                }
            }
        }
        return vector;
    }

    /**
     * Pasa un String con el formato viejo a un Hastable.
     */
    private static Hashtable readOldString(String line) {
        Hashtable hastable = new Hashtable();
        // Creamos un string cortando la linea en el { }.
        String mainString = line.substring(line.indexOf("{") + 1, line.indexOf("}"));
        String[] splitMainString = FileInfo.split(mainString, ",");
        int length = splitMainString.length;
        for (int i = 0; i < length; i++) {
            String field = splitMainString[i];
            String value = "";
            String[] splitField = field.split("=");
            if (splitField.length > 1) {
                // Only the piece after the first "=" is kept, so "a=b=c" gives "b". An entry with
                // no "=" maps to "".
                value = splitField[1];
            }
            hastable.put(splitField[0].trim(), value.trim());
        }
        return hastable;
    }

    /**
     * Pasa un String con el formato nuevo a un Hastable.
     * Al realizar el split se pierden los espacios y "campo vacio de campo fijo".
     */
    private static Hashtable readNewString(String line) throws FileAnalyzerException {
        Hashtable hashtable = new Hashtable();
        String date = new String();
        // These first, at most 10, characters serve only to name the file in the error message.
        Object o = line.substring(0, Math.min(10, line.length()));
        if (o != null) {
            date = o.toString();
        }
        try {
            String newFieldSeparator = String.valueOf(fileInfo.getFieldSeparator().charAt(0));
            String[] splitLine = FileInfo.split(line, newFieldSeparator);
            int splitLineLength = splitLine.length;
            String[] splitFields = fileInfo.getFieldData();
            int splitFieldsLength = splitFields.length;
            hashtable = FileInfo.checkDateTime(splitLine[0].trim(), splitLine[1].trim());
            // Whatever checkDateTime returns counts as leading columns. The data fields start
            // after them.
            int startIndex = hashtable.size();
            
            // A line with more columns than fields plus startIndex gets no field values. With 3
            // fields, startIndex 2 and 4 columns, two fields are filled and the third is set to
            // "".
            if (splitLineLength <= splitFieldsLength + startIndex) {
                for (int i = startIndex; i < splitLineLength; i++) {
                    hashtable.put(splitFields[i - startIndex].trim(), splitLine[i].trim());
                }
                // Ahora ponemos en vacio los campos no rellenos
                for (int i = splitLineLength; i < splitFieldsLength + startIndex; i++) {
                	hashtable.put(splitFields[i - startIndex].trim(), "");
                }
            }
        } catch (Exception e) {
            throw new FileAnalyzerException(21,
                    fileInfo.getFullFileName(date), e.toString());
        }
        return hashtable;
    }

    protected static Vector readDatabase() throws FileAnalyzerException {
        String sql = convertToSQLQueryStatement();
        Vector vector = readFromDatabase(sql);
        return vector;
    }

    /**
     * Convierte un String a una sentencia SQL de tipo query.
     */
    protected static String convertToSQLQueryStatement() {
        StringBuffer sql = new StringBuffer();
        String[] splitFieldTypes = databaseInfo.getFieldTypes();
        sql.append("select ");
        if (!StringUtils.isEmpty(inDataInfo.getProperty())) {
            String[] splitInfo = databaseInfo.getFieldData();
            String[] splitData = DatabaseInfo.split(inDataInfo.getProperty(), ",");
            // Columns follow the field-list order, not the property order. Unknown names are
            // dropped, and a name repeated in the property repeats the column.
            for (int i = 0; i < splitInfo.length; i++) {
                for (int j = 0; j < splitData.length; j++) {
                    String field = splitInfo[i].trim();
                    String queryField  = splitData[j].trim();
                    if (field.equals(queryField)) {
                        sql.append(field);
                        sql.append(",");
                    }
                }
            }
        } else {
            sql.append("* ");
        }
        // This removes the trailing comma, or the space after "*".
        if (sql.length() != 0) {
            sql.deleteCharAt(sql.length() - 1);
        }
        sql.append(" from " + databaseInfo.getTable() + " where " + databaseInfo.getFileIndex() + " = ");
        int indexPosition = databaseInfo.getIndexPosition();
        if (splitFieldTypes[indexPosition].equals("String")) {
            sql.append("'" + escapeSqlString(inDataInfo.getIndex()) + "'");
        } else if (splitFieldTypes[indexPosition].equals("int")) {
            sql.append(toSqlIntegerLiteral(inDataInfo.getIndex()));
        }
        return sql.toString();
    }
}
