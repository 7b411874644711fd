package com.torrarix.ia.jdai.libext.device.dataTypes;

import com.torrarix.ia.jdai.libext.JDAIException;
import com.torrarix.ia.jdai.libext.device.implmnttns.xml.tools.JDAIExceptionXMLWrapper;
import com.torrarix.ia.jdai.libext.tools.JDAITracer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Class to represent an information about a file o data to be send or received
 * from a versionable device. This data class could be a file or a configuration
 * data. If file, only the name, the local path to get the file and the TPV path
 * where the file must be stored is required.If data, the name and value fields
 * are required
 * 
 * 
 */
public class JDAITPVSenDataObject implements Comparable {
	// Tipos constantes
	public static final int TYPE_DATA = 1; // Tipo dato
	public static final int TYPE_FILE = 2; // Tipo archivo
	public static final int TYPE_FILE_APPLICATION = 2 | 4; // Tipo ejecutable
	public static final int TYPE_FILE_LIBRARY = 2 | 8; // Tipo librería
	public static final int TYPE_FILE_CONFIGURATION = 2 | 16; // Tipo
																// configuración
	public static final int TYPE_FILE_IMAGE = 2 | 32; // Tipo imagen
	public static final int TYPE_FILE_VIDEO = 2 | 64; // Tipo video
	public static final int TYPE_FILE_PUBLIC_KEY = 2 | 128; // Tipo llave
															// pública
	public static final int TYPE_FILE_WINDOW_TEMPLATE = 2 | 256; // Tipo template
																// de ventana
	public static final int TYPE_FILE_PACKAGE_DATA = 2 | 512; // Tipo fichero de
																// tipo paquete
																// comprimido
	// Acciones constantes
	public static final int ACTION_UPDATE = 0; // Ficheros tanto a subir como a
												// descargar. Por defecto.
	public static final int ACTION_DELETE = 1; // Ficheros exclusivos para borrar

	// Propiedades
	private int Type = TYPE_FILE;
	private int Action = ACTION_UPDATE;
	private long SizeInBytes = 0;
	private int NextBytePositionToSend = 0;
	private int RebootTime = -1;
	private String Name = ""; // Nombre del dato o ruta y nombre del archivo
								// (Obligatorio)
	private String PackageVersion = ""; // Usado para saber a que paquete
										// pertenece
	private String PackageDescriptorFileName = ""; // fichero descriptor del
													// paquete al que pertenece
													// el fichero u objeto
	private String Version = ""; // Versión del fichero
	private String LocalPath = ""; // Ruta local de donde obtener el fichero o
									// dato
	private String TPVPath = ""; // Ruta en el tpv donde se debe colocar
									// el fichero
	private String Value = ""; // Valor en caso de datos
	private String Hash = ""; // Hash del ficheros
	private String DeviceModelPattern = ""; // Patrón de modelo del dispositivo

	// Propiedades adicionales
	boolean Critical = false;
	boolean Rollback = false;
	boolean StopAllowed = true;

	/**
	 * Devuelve una referencia a una nueva instancia de un fichero o instrucción.
	 * El tamaño del fichero en bytes se obtiene a partir de LocalPath
	 *
	 * @param Type Type of the object @see TYPE_FILE, TYPE_DATA
	 * @param Action Action being performed to the object @see ACTION_UPDATE,
	 *        ACTION_DELETE
	 * @param Name Name of the file in case of an object file or name of the
	 *        variable in case of a data
	 * @param PackageVersion Name of the package version to which the package
	 *        belongs
	 * @param PackageDescriptorFileName Full name of the file descriptor of the
	 *        package to which the file belongs
	 * @param Version Version of the file
	 * @param LocalPath Local path of the file
	 * @param TPVPath Remote path to finally store the file in the TPV
	 * @param DeviceModelPattern Model pattern in whch object must be deployed
	 * @param Hash Hash code of the object
	 * @param Critical Critical flag of the object
	 * @param Rollback Rollback flag of the object
	 * @param RebootTime Reboot time as a numeric string, -1 if not numeric
	 * @return Reference to a new instance of JDAITPVSenDataObject
	 */
	public static JDAITPVSenDataObject getDataFileInstance(int Type, int Action, String Name,
			String PackageVersion, String PackageDescriptorFileName, String Version, String LocalPath,
			String TPVPath, String DeviceModelPattern, String Hash, boolean Critical, boolean Rollback,
			String RebootTime) {
		JDAITPVSenDataObject result = new JDAITPVSenDataObject();
		result.Type = Type;
		// Any action other than update or delete falls back to update.
		result.Action = (Action == JDAITPVSenDataObject.ACTION_UPDATE || Action == JDAITPVSenDataObject.ACTION_DELETE)
				? Action : JDAITPVSenDataObject.ACTION_UPDATE;
		result.Name = Name != null ? Name : "";
		result.PackageVersion = PackageVersion != null ? PackageVersion : "";
		result.PackageDescriptorFileName = PackageDescriptorFileName != null
				? PackageDescriptorFileName
				: "";
		result.Version = Version != null ? Version : "";
		result.LocalPath = LocalPath != null ? LocalPath : "";
		result.TPVPath = TPVPath != null ? TPVPath : "";
		result.DeviceModelPattern = DeviceModelPattern != null ? DeviceModelPattern : "";
		// The size is read from LocalPath when the object is built, and a missing file gives 0.
		// The cast to int truncates files of 2 GiB or more.
		result.SizeInBytes = (int) (new File(result.LocalPath).length());
		result.Hash = Hash != null ? Hash : "";
		result.Critical = Critical;
		result.Rollback = Rollback;
		// Only plain digit strings are accepted, so "-5" or " 30" give -1, and a value too long
		// for int throws NumberFormatException.
		result.RebootTime = (RebootTime != null && RebootTime.matches("\\d+") ? Integer
				.parseInt(RebootTime) : -1);
		return result;
	}

	/**
	 * Devuelve una referencia a una nueva instancia de Data JDAITPVSenDataObject
	 * 
	 * @param Name
	 *            Name of the parameter
	 * @param Value
	 *            Value of the parameter
	 * @return Reference to a new instance of a JDAITPVSenDataObject of Data type.
	 */
	public static JDAITPVSenDataObject getDataInstance(String Name, String Value) {
		JDAITPVSenDataObject result = new JDAITPVSenDataObject();
		result.Type = JDAITPVSenDataObject.TYPE_DATA;
		result.Action = JDAITPVSenDataObject.ACTION_UPDATE;
		result.Name = Name != null ? Name : "";
		result.Value = Value != null ? Value : "";
		return result;
	}

	/**
	 * JDAITPVSenDataObject Type is Data or File
	 * 
	 * @return The type of the JDAITPVSenDataObject
	 */
	public int getType() {
		return Type;
	}

	/**
	 * Gets the next byte position pending to send for that file.
	 *
	 * @return Next position pending to be sent
	 */
	public int getNextBytePositionToSend() {
		return NextBytePositionToSend;
	}

	/**
	 * Sets the next byte position pending to send for that file.
	 *
	 * @param nextBytePositionToSend the nextBytePositionToSend to set
	 */
	public void setNextBytePositionToSend(int nextBytePositionToSend) {
		NextBytePositionToSend = nextBytePositionToSend;
	}

	/**
	 * JDAITPVSenDataObject action.
	 * 
	 * @return Action of the JDAITPVSenDataObject.
	 */
	public int getAction() {
		return Action;
	}

	/**
	 * Size in bytes of the Data of the object
	 * 
	 * @return the SizeInBytes
	 */
	public long getSizeInBytes() {
		return SizeInBytes;
	}

	/**
	 * Tamaño del fichero local. Lanza una excepción si el fichero no existe
	 * 
	 * @return Tamaño en bytes
	 */
	public long getSizeInBytesCalculatedFromLocalPath() throws JDAIException {
		return getFileFromLocalPath().length();
	}

	/**
	 * Name of the JDAITPVSenDataObject object
	 * 
	 * @return the Name
	 */
	public String getName() {
		return Name;
	}

	/**
	 * Version of the object
	 * 
	 * @return the version
	 */
	public String getVersion() {
		return Version;
	}

	/**
	 * Nombre de la versión del paquete al que pertenece el objeto
	 * 
	 * @return the packageVersion
	 */
	public String getPackageVersion() {
		return PackageVersion;
	}

	/**
	 * Nombre y ruta del fichero descriptor del paquete al que pertenece el
	 * objeto
	 * 
	 * @return the packageDescriptorFileName
	 */
	public String getPackageDescriptorFileName() {
		return PackageDescriptorFileName;
	}

	/**
	 * Local path of the object
	 * 
	 * @return Path
	 */
	public String getLocalPath() {
		return LocalPath;
	}

	/**
	 * Remote path in the TPV of the object
	 * 
	 * @return Path
	 */
	public String getTPVPath() {
		return TPVPath;
	}

	/**
	 * Devuelve el valor de la variable
	 * 
	 * @return String Value
	 */
	public String getValue() {
		return Value;
	}

	/**
	 * Devuelve el patrón de modelo al que es aplicable el archivo
	 * 
	 * @return String Value
	 */
	public String getDeviceModelPattern() {
		return DeviceModelPattern;
	}

	/**
	 * Comprueba si el fichero existe y si no lanza una excepción
	 * 
	 * @return El fichero local
	 */
	public File getFileFromLocalPath() throws JDAIException {
		File result = null;
		result = new File(LocalPath);
		if (!result.exists()) {
			throw new JDAIExceptionXMLWrapper(null, 1015,
					"Unable to open the file " + LocalPath, null);
		}
		return result;
	}

	/**
	 * Lee un fichero y devuelve su contenido como String
	 * 
	 * @return Contenido del fichero
	 */
	public String getFileBufferFromLocalPath() throws JDAIException {
		String result = "";
		FileInputStream inStream = null;
		byte byteBuffer[] = new byte[10000];
		int bytesReaded = 0;
		try {
			inStream = new FileInputStream(LocalPath);
			do {
				bytesReaded = inStream.read(byteBuffer);
				if (bytesReaded > 0) {
					// ISO-8859-1 maps each byte to one char, so the string holds the raw bytes
					// unchanged.
					result += new String(byteBuffer, 0, bytesReaded, "ISO-8859-1");
				}
			} while (bytesReaded > 0);
			try {
				inStream.close();
			} catch (Exception el) {
			}
		} catch (Exception e) {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (Exception el) {
				}
			}
			// Any read error is reported with the same message as a missing file.
			throw new JDAIExceptionXMLWrapper(null, 1015,
					"Unable to open the file " + LocalPath, null);
		}
		return result;
	}

	/**
	 * Devuelve el valor del Hash
	 * 
	 * @return String Value
	 */
	public String getHash() {
		return Hash;
	}

	/**
	 * Devuelve el valor del Hash calculado a partir del fichero local
	 * 
	 * @return String Value
	 */
	public String getHashCalculatedFromLocalPath() throws JDAIException {
		return getHash(getFileFromLocalPath());
	}

	/**
	 * Método stático para recuperar el primero dato basado en el nombre
	 * 
	 * @param Name
	 *            Nombre del dato
	 * @param data
	 *            Lista de datos
	 * @return JDAITPVSenDataObject
	 */
	public static JDAITPVSenDataObject getFirstDataWithName(String Name, JDAITPVSenDataObject data[]) {
		JDAITPVSenDataObject result = null;
		if (data != null && Name != null) {
			for (int i = 0; i < data.length; i++) {
				// Name matching is exact and case-sensitive, unlike compareTo, and a null element
				// throws NullPointerException.
				if (Name.equals(data[i].getName())) {
					result = data[i];
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Indica si es un dato crítico
	 * 
	 * @return the Critical
	 */
	public boolean isCritical() {
		return Critical;
	}

	/**
	 * Indica si el dato es de rollback
	 * 
	 * @return the Rollback
	 */
	public boolean isRollback() {
		return Rollback;
	}

	/**
	 * Indica si el dato es de tipo fichero
	 * 
	 * @return Retorna true o false
	 */
	public boolean isFile() {
		// File subtypes all include bit 2, so any of them counts as a file, while TYPE_DATA (1)
		// does not.
		if ((Type & TYPE_FILE) == TYPE_FILE) {
			return true;
		}
		return false;
	}

	/**
	 * Parámetro que indica si se permite la parada, aunque el dato sea crítico
	 * 
	 * @param stopAllowed
	 *            the stopAllowed to set
	 */
	public void setStopAllowed(boolean stopAllowed) {
		StopAllowed = stopAllowed;
	}

	/**
	 * Parámetro que indica si se permite la parada, aunque el dato sea crítico
	 * Establece el mismo valor para todo un array de los objetos
	 * 
	 * @param stopAllowed
	 * @param version
	 */
	public static void setStopAllowed(boolean stopAllowed, JDAITPVSenDataObject version[]) {
		if (version != null) {
			for (int i = 0; i < version.length; i++) {
				version[i].setStopAllowed(stopAllowed);
			}
		}
	}

	/**
	 * Devuelve el flag que indica si el dato se permite la parada, aunque el
	 * dato sea crítico
	 * 
	 * @return the stopAllowed
	 */
	public boolean isStopAllowed() {
		return StopAllowed;
	}

	/**
	 * Indica si al menos uno de los objetos es de tipo fichero
	 * 
	 * @param data
	 *            Array de objetos a validar
	 * @return Retorna true o false
	 */
	public static boolean someDataIsFile(JDAITPVSenDataObject data[]) {
		if (data != null) {
			for (int i = 0; i < data.length; i++) {
				if (data[i].isFile()) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * the getRebootTime
	 *
	 * @return reboot time
	 */
	public int getRebootTime() {
		return RebootTime;
	}

	/*
	 * Obtiene los objetos de una versión a partir de un fichero de descripción
	 * con formato XML de distribución de versión.
	 *
	 * @param xmlDescriptionFileName Ruta y nombre completo del fichero XML de
	 * descripción
	 *
	 * @return Array de objetos con la información de la versión
	 */
	public static JDAITPVSenDataObject[] getVersionInfoFrom_XMLStandardDescriptionXMLFile(String xmlDescriptionFileName)
			throws JDAIException {
		JDAITPVSenDataObject result[] = null;
		File xmlDesciptionFile = null;
		FileInputStream fileInStream = null;
		String xml = "";
		byte[] buffer = new byte[256];
		int tempInt = 0;
		try {
			xmlDesciptionFile = new File(xmlDescriptionFileName);
			if (xmlDesciptionFile.exists()) {
				fileInStream = new FileInputStream(xmlDesciptionFile);
				do {
					tempInt = fileInStream.read(buffer);
					if (tempInt > 0) {
						// Bytes are decoded with the platform default charset, a 256-byte chunk at
						// a time, so a multibyte character split across chunks can be garbled.
						xml += new String(buffer, 0, tempInt);
					}
				} while (tempInt > 0);
				result = getVersionInfoFrom_XMLStandardDescriptionXML(xml, xmlDescriptionFileName,
						xmlDesciptionFile.getParent()+File.separator);
			} else {
				throw new JDAIExceptionXMLWrapper(null, 1015,
						"No XML package desciptor found on " + xmlDescriptionFileName, null);
			}
		} catch (Exception e) {
			throw new JDAIExceptionXMLWrapper(null, 1015,
					"Exception parsing XML package descriptor:" + e, null);
		} finally {
			try {
				// fileInStream is null when the file does not exist, and the resulting exception
				// is swallowed.
				fileInStream.close();
			} catch (Exception el) {
			}
		}
		return result;
	}

	/*
	 * Devuelve la información de los objetos asociados a una versión en
	 * formato XML sándard.El parámetro xml es el contenido del fichero XML de
	 * descripción de la versión, que actua como descriptor
	 *
	 * @param xml Contenido del XML con la descripción de la versión
	 *
	 * @return Array de objetos con la información de la versión
	 */
	public static JDAITPVSenDataObject[] getVersionInfoFrom_XMLStandardDescriptionXML(String xml,
			String infoVerFileName, String localPath) throws JDAIException {
		JDAITPVSenDataObject result[] = null;
		String packageDescriptorFileName = infoVerFileName != null && infoVerFileName.length() > 0
				? infoVerFileName
				: "INFOVERS.XML";
		String nodeName = null;
		String packageVersion = null;
		String deviceModelPattern = null;
		String itemName = null;
		String itemVersion = null;
		String itemSize = null;
		String itemHash = null;
		String rebootTimeString = null;
		boolean packageCritical = false;
		boolean packageRollback = false;
		int itemType = 0;
		String tag_package_version = "Package_version";
		String tag_device_model_Pattern = "Modelo";
		String tag_package_critical = "Critical";
		String tag_package_rollback = "Rollback";
		String tag_type_application = "Application";
		String tag_type_windowTemplate = "templates";
		String tag_type_packageData = "package";
		String tag_type_image = "images";
		String tag_type_library = "Library";
		String tag_type_video = "Video";
		String tag_item_version = "Version";
		String tag_item_size = "Tamano";
		String tag_item_hash = "Hash";
		String tag_item_rebootTime = "Reboot_Time";
		// Utilizados para el parseo
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Document document = null;
		Node pakageInfo = null;
		Node itemInfo = null;
		NodeList pakageItems = null;
		NodeList itemValues = null;
		Vector itemNodes = new Vector();
		Vector tempResult = new Vector();
		try {
			// Empty or null XML is an error here, and it is rethrown with the "Exception parsing"
			// message by the catch below.
			if (xml != null && xml.length() != 0) { // Si el xml está vacío no
													// se hace nada
				// Instancio un parser
				factory = DocumentBuilderFactory.newInstance();
				// Sin resolución de entidades ni DTD externas
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				builder = factory.newDocumentBuilder();
				document = builder.parse(new InputSource(new StringReader(xml)));
				// Obtengo la información del paquete "package"
				pakageInfo = document.getChildNodes().item(0);
				pakageItems = pakageInfo.getChildNodes();
				for (int i = 0; i < pakageItems.getLength(); i++) {
					nodeName = pakageItems.item(i).getNodeName();
					if (tag_package_version.equals(nodeName)) {
						// getFirstChild assumes each value tag has text, and an empty element
						// throws NullPointerException, which is rethrown as error 1015.
						packageVersion = pakageItems.item(i).getFirstChild().getNodeValue();
					} else if (tag_item_rebootTime.equals(nodeName)) {
						rebootTimeString = pakageItems.item(i).getFirstChild().getNodeValue();
					} else if (tag_device_model_Pattern.equals(nodeName)) {
						deviceModelPattern = pakageItems.item(i).getFirstChild().getNodeValue();
					} else if (tag_package_critical.equals(nodeName)) {
						// Critical and Rollback are flags by their presence alone, and their
						// content is ignored.
						packageCritical = true;
					} else if (tag_package_rollback.equals(nodeName)) {
						packageRollback = true;
					} else if (tag_type_application.equals(nodeName) || tag_type_library.equals(nodeName)
							|| tag_type_video.equals(nodeName) || tag_type_windowTemplate.equals(nodeName)
							|| tag_type_packageData.equals(nodeName) || tag_type_image.equals(nodeName)) {
						// Item elements are collected first, so package-level values apply to
						// every item wherever they appear in the file.
						itemNodes.add(pakageItems.item(i));
					}
				}
				// Obtengo que tipo de objeto, node, description and value for
				// each item
				for (int i = 0; i < itemNodes.size(); i++) {
					itemInfo = (Node) itemNodes.get(i); // Node of the jdai item
					itemValues = itemInfo.getChildNodes();
					// Selecciono el tipo de objeto
					if (tag_type_application.equals(itemInfo.getNodeName())) {
						itemType = TYPE_FILE_APPLICATION;
					} else if (tag_type_windowTemplate.equals(itemInfo.getNodeName())) {
						itemType = TYPE_FILE_WINDOW_TEMPLATE;
					} else if (tag_type_packageData.equals(itemInfo.getNodeName())) {
						itemType = TYPE_FILE_PACKAGE_DATA;
					} else if (tag_type_image.equals(itemInfo.getNodeName())) {
						itemType = TYPE_FILE_IMAGE;
					} else if (tag_type_library.equals(itemInfo.getNodeName())) {
						itemType = TYPE_FILE_LIBRARY;
					} else if (tag_type_video.equals(itemInfo.getNodeName())) {
						itemType = TYPE_FILE_VIDEO;
					}
					// Obtengo los valores para cada tipo
					for (int j = 0; j < itemValues.getLength(); j++) {
						// A child without children, normally the text node, gives the item name,
						// and whitespace-only text between tags is skipped.
						if (!itemValues.item(j).hasChildNodes()) {
							if (itemValues.item(j).getNodeValue() != null
									&& itemValues.item(j).getNodeValue().trim().length() > 0) {
								itemName = itemValues.item(j).getNodeValue();
							}
						} else if (tag_item_version.equals(itemValues.item(j).getNodeName())) {
							itemVersion = itemValues.item(j).getFirstChild().getNodeValue();
						} else if (tag_item_size.equals(itemValues.item(j).getNodeName())) {
							itemSize = itemValues.item(j).getFirstChild().getNodeValue();
						} else if (tag_item_hash.equals(itemValues.item(j).getNodeName())) {
							itemHash = itemValues.item(j).getFirstChild().getNodeValue();
						}
					}
					// itemSize is read but not used, and the size comes from the local file length
					// instead.
					tempResult.add(getDataFileInstance(itemType,
							ACTION_UPDATE,
							itemName,
							packageVersion,
							packageDescriptorFileName,
							itemVersion,
							localPath+itemName,
							"",
							deviceModelPattern,
							itemHash,
							packageCritical,
							packageRollback,
							rebootTimeString));

				}
				// Creo y relleno el array result con los items del vector
				// tempResult
				if (tempResult.size() > 0) {
					result = new JDAITPVSenDataObject[tempResult.size()];
					for (int i = 0; i < tempResult.size(); i++) {
						result[i] = (JDAITPVSenDataObject) tempResult.get(i);
					}
				}
			} else {
				throw new JDAIExceptionXMLWrapper(null, 1015,
						"No XML package desciptor found on " + packageDescriptorFileName, null);
			}
		} catch (Exception e) {
			throw new JDAIExceptionXMLWrapper(null, 1015,
					"Exception parsing XML package descriptor:" + e, null);
		}
		return result;
	}

	/*
	 * Obtiene los objetos de una versión a partir de un String con la
	 * descripción de la versión separada por el caracter "," y cada dato
	 * separado por el caracter "/" en el orden: [nombre del
	 * fichero]/[versión] Ejemplo: interface.jar/2.2
	 *
	 * @param packageVersion Versión del paquete
	 *
	 * @param configurationVersionInfo String con el formato en el que se
	 * distibuye la versión de la configuración: Ejemplo:
	 * interface.jar/2.2,net.ini/1.2
	 *
	 * @return Array de objetos de tipo JDAITPVSenDataObject con la información del
	 * fichero
	 */
	public static JDAITPVSenDataObject[] getVersionInfoFrom_configurationVersionInfo(String packageVersion,
			String configurationVersionInfo) {
		JDAITracer.traceIn(JDAITPVSenDataObject.class, new Object[] { packageVersion,
				configurationVersionInfo });
		JDAITPVSenDataObject result[] = null;
		Vector tempResult = new Vector();
		String fileInfo[] = null;
		String fileInfoValues[] = null;
		if (configurationVersionInfo != null) {
			// Genero los fileInfo
			fileInfo = configurationVersionInfo.split(",");
			for (int i = 0; i < fileInfo.length; i++) {
				fileInfoValues = fileInfo[i].split("/");
				if (fileInfoValues.length==2){
					tempResult.add(getDataFileInstance(TYPE_FILE,
							ACTION_UPDATE,
							fileInfoValues[0],
							packageVersion,
							null,
							fileInfoValues[1],
							null,
							null,
							null,
							null,
							false,
							false,
							null));
				}else{
					JDAITracer.trace(JDAITPVSenDataObject.class,"Invalid file info "+fileInfo[i],null);
				}
			}

			// Relleno el array con los items del vector
			result = new JDAITPVSenDataObject[tempResult.size()];
			for (int i = 0; i < result.length; i++) {
				result[i] = (JDAITPVSenDataObject) tempResult.get(i);
			}
		}
		JDAITracer.traceOut(JDAITPVSenDataObject.class,null);
		return result;
	}

	/**
	 * Compara las versiones. Las versiones comparadas:<br>
	 * - Deben tener el mismo número de objetos<br>
	 * - Si checkPackageVersion=true sólo compara la versión del paquete del
	 * primero<br>
	 * - Si no compara item por item (objeto) cada nombre y versión<br>
	 * 
	 * @param v1
	 *            Versión 1
	 * @param v2
	 *            Versión 2
	 * @param checkPackageVersion
	 *            Indica si sólo se debe comparar la versión del paquete o los
	 *            items también
	 * @param lauchException
	 *            Indica si se debe lanzar una excepcion en caso de error o
	 *            devolver false
	 * @return Devuelve un dato booleano con el resultado de la comparación.
	 */
	public static boolean compareVersions(JDAITPVSenDataObject v1[], JDAITPVSenDataObject v2[],
			boolean checkPackageVersion, boolean lauchException) throws JDAIException {
		JDAITracer.traceIn(JDAITPVSenDataObject.class,null);
		boolean result = true;
		String errorText = "";
		if (v1 != null && v2 != null) {
			if (v1.length == v2.length) {
				if (!checkPackageVersion) { // Compruebo uno a uno los objetos,
											// ordenados por nombre
					Arrays.sort(v1);
					Arrays.sort(v2);
					for (int i = 0; i < v1.length; i++) {
						// Names and versions are compared case-sensitively even though sorting
						// ignores case.
						if (!v1[i].getName().equals(v2[i].getName())
								|| !v1[i].getVersion().equals(v2[i].getVersion())) {
							errorText = "File " + v1[i].getName() + "/"
									+ v1[i].getVersion() + " different from "
									+ v2[i].getName() + "/" + v2[i].getVersion();
							result = false;
							break;
						}
					}
				} else { // Sólo compruebo la versión del paquete del primero
					// Only element 0 is examined, so an empty pair of arrays throws
					// ArrayIndexOutOfBoundsException.
					if ((v1[0].getPackageVersion() != null && !v1[0]
							.getPackageVersion().equals(v2[0].getPackageVersion()))
							|| (v1[0].getPackageVersion() == null && v2[0]
									.getPackageVersion() != null)) {
						errorText = "Different package: "
								+ ("v1=" + v1[0].getPackageVersion() + " v2=") + ""
								+ v2[0].getPackageVersion();
						result = false;
					}
				}
			} else {
				errorText = "Different size: " + ("v1=" + v1.length + " v2=") + ""
						+ v2.length;
				result = false;
			}
		} else {
			errorText = "Some null version";
			result = false;
		}
		if (!result) {
			JDAITracer.trace(JDAITPVSenDataObject.class,errorText,null);
		}
		if (lauchException && !result) {
			throw new JDAIExceptionXMLWrapper(null,
					1015, errorText, null);
		}
		JDAITracer.traceOut(JDAITPVSenDataObject.class,result+"");
		return result;
	}

	/**
	 * Comprueba la integridad de todos el array de objetos
	 * 
	 * @param data
	 *            Array de objetos a comprobar
	 * @return true si todos los objetos son correctos
	 * @throws JDAIException
	 */
	public static boolean checkIntegrity(JDAITPVSenDataObject[] data) throws JDAIException {
		boolean result = true;
		if (data == null) {
			throw new JDAIExceptionXMLWrapper(null,
					1015, "No files to check", null);
		} else {
			for (int i = 0; i < data.length; i++) {
				// Comprueba el tamaño
				if (data[i].getSizeInBytes() != data[i].getSizeInBytesCalculatedFromLocalPath()) {
					throw new JDAIExceptionXMLWrapper(null, 1015,
							"Size in bytes of file " + data[i].getName()
									+ " is incorrect", null);
				}
				// El hash es correcto
				if (!data[i].getHash().equalsIgnoreCase(data[i].getHashCalculatedFromLocalPath())) {
					throw new JDAIExceptionXMLWrapper(null, 1015,
							"Hash code of file "
									+ data[i].getName()+ " is incorrect." + "Readed:"
									+ data[i].getHash() + " Calculated:"
									+ data[i].getHashCalculatedFromLocalPath(),
							null);
				}
			}
		}
		return result;
	}

	/**
	 * Borra los datos el fichero de especificación y cada uno de los ficheros
	 * 
	 * @param data
	 */
	public static void deleteLocalFiles(JDAITPVSenDataObject[] data) {
		try { // Borro el fichero de las especificaciones de paquete
			try {
				// Only the first element's descriptor is deleted, on the assumption that all items
				// share one package, and a null or empty array is ignored by the outer catch.
				new File(data[0].getPackageDescriptorFileName()).delete();
			} catch (Exception e) {
			}
			// Borro todos los objetos
			for (int i = 0; i < data.length; i++) {
				try {
					new File(data[i].getLocalPath()).delete();
				} catch (Exception el) {
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Obtiene el Hash de un fichero
	 * 
	 * @param file
	 * @return String con el hash
	 */
	public static String getHash(File file) {
		String hash = "";
		FileInputStream inStream = null;
		try {
			inStream = new FileInputStream(file);
			byte byteBuffer[] = new byte[10000];
			int readedBytes = 0;
			// SHA1 yields 20 bytes, giving 40 hex characters.
			MessageDigest md = MessageDigest.getInstance("SHA1");
			do {
				readedBytes = inStream.read(byteBuffer);
				if (readedBytes > 0) {
					md.update(byteBuffer, 0, readedBytes);
				}
			} while (readedBytes > 0);
			byte[] digest = md.digest();
			for (int i = 0; i < digest.length; i++) {
				int b = digest[i] & 0xFF;
				// Bytes below 0x10 are padded, for example 0x0A becomes "0a" and then "0A".
				if (Integer.toHexString(b).length() == 1) {
					hash += "0";
				}
				hash += Integer.toHexString(b);
			}
		} catch (Exception e) {
		} finally {
			try {
				inStream.close();
			} catch (Exception el) {
			}
		}
		return hash.toUpperCase();
	}

	/*
	 * Devuelve el contenido del fichero con la información de la versión del
	 * fichero Zip indicado. El fichero buscado debe acabar con infoVerFileName
	 * o, si no se indica, con INFOVERS.XML
	 *
	 * @param zipFileName Ruta y nombre completo del fichero zip
	 *
	 * @return El contenido del fichero de versión o null
	 */
	public static String getPackageInfoFromZipFile(String zipFileName, String infoVerFileName) {
		String result = null;
		ZipInputStream zipFile = null;
		ZipEntry zipEntry = null;
		byte[] byteBuffer = new byte[10000];
		String fileName = "";
		String infoVersionFileName = infoVerFileName != null && infoVerFileName.length() > 0
				? infoVerFileName
				: "INFOVERS.XML";
		int bytesReaded = 0;
		try {
			zipFile = new ZipInputStream(new FileInputStream(zipFileName));
			zipEntry = zipFile.getNextEntry();
			// Recorro el fichero
			while (zipFile.available() == 1) {
				// Si es un directorio no lo trato
				if (!zipEntry.isDirectory()) {
					fileName = zipEntry.getName();
					// Si la entrada es la del fichero de versión, entonces
					// empiezo a obtener los datos
					if (fileName.endsWith(infoVersionFileName)) {
						while (zipFile.available() == 1) {
							bytesReaded = zipFile.read(byteBuffer);
							if (bytesReaded >= 0) {
								// result stays null until bytes are read, so null means no
								// matching entry while "" means a matching entry returned no
								// bytes.
								if (result == null) {
									result = "";
								}
								result += new String(byteBuffer, 0, bytesReaded);
							}
						}
					}
				}
				zipEntry = zipFile.getNextEntry();
			}
		} catch (Exception e) {
			// Any read failure, including a missing zip, gives null rather than partial content.
			result = null;
		} finally {
			try {
				zipFile.close();
			} catch (Exception e) {
			}
		}
		return result;
	}

	/*
	 * Procesa un directorio y devuelve el nombre del fichero zip que cumpla con
	 * el patrón y contenga el fichero de versión con una versión válida. Si
	 * hay una versión de rollback se devuelve esa; si no, la versión más alta,
	 * teniendo en cuenta las versiones críticas si se indica. Las versiones
	 * antiguas detectadas se borran del directorio.
	 *
	 * @param folder Nombre completo del directorio a procesar
	 *
	 * @param packageZIPFilePatter Patrón de nombre de los ficheros zip
	 *
	 * @param infoVerFileName Nombre del fichero de versión dentro del zip
	 *
	 * @param considerCritical Indica si se tienen en cuenta las versiones
	 * críticas
	 *
	 * @param currentVersion Versión actual
	 *
	 * @return Un objeto String con el nombre del fichero o null
	 */
	public static String getPackageZIPFileNameOnFolderWithLastVersion(String folder,
			String packageZIPFilePatter, String infoVerFileName, boolean considerCritical, String currentVersion) {
		// The name comparison is the natural order used by Arrays.sort in compareVersions.
		JDAITracer.traceIn(JDAITPVSenDataObject.class,new Object[] {folder,packageZIPFilePatter,infoVerFileName,new Boolean(considerCritical),currentVersion});
		String result = null;
		String packagageFilePattern = packageZIPFilePatter != null
				&& packageZIPFilePatter.length() > 0 ? packageZIPFilePatter
				: ".+[.][Zz][Ii][Pp]";
		String versionPattern = "\\d{2}[.]\\d{2}[.]\\d{2}R?";
		String xmlInfoVersion = "";
		String tempVersion = "";
		String higherNonCriticalVersionFileName = "";
		String higherNonCriticalVersion = "";
		String higherCriticalVersion = "";
		String higherCriticalVersionFileName = "";
		String rollbackVersionFileName = "";
		int tempVersionInt = 0;
		int higherNonCriticalVersionInt = 0;
		int higherCriticalVersionInt = 0;
		int currentVersionInt = 0;
		boolean rollbackVersionDetected = false;
		File folderPath = new File(folder);
		String versionFileNames[] = null;
		JDAITPVSenDataObject packageInfo[] = null;
		Vector oldVersionsFileNames = new Vector();
		if (folderPath.exists()) {
			versionFileNames = folderPath.list();
			if (!folder.endsWith(File.separator)) {
				folder += File.separator;
			}
			if (versionFileNames != null) {
				// Obtengo la versión actual
				try {
					// If currentVersion is null or not numeric, critical handling is switched off
					// and the highest version of either kind wins.
					currentVersionInt = Integer.parseInt(currentVersion
							.replaceAll("[.R]", ""));
				} catch (Exception e) {
					considerCritical = false;
				}
				// Procesamos cada uno de los ficheros
				JDAITracer.trace(JDAITPVSenDataObject.class,"Package file pattern "
						+ packagageFilePattern + ". Version pattern "
						+ versionPattern, null);
				for (int i = 0; i < versionFileNames.length; i++) {
					JDAITracer.trace(JDAITPVSenDataObject.class,"Processing file "
							+ versionFileNames[i], null);
					if (versionFileNames[i].matches(packagageFilePattern)) {
						xmlInfoVersion = getPackageInfoFromZipFile(folder+versionFileNames[i],infoVerFileName);
						if (xmlInfoVersion != null && xmlInfoVersion.length() > 0) {
							try {
								JDAITracer.trace(JDAITPVSenDataObject.class,"Trying to get package version...", null);
								packageInfo = JDAITPVSenDataObject
										.getVersionInfoFrom_XMLStandardDescriptionXML(xmlInfoVersion, null, null);
								// packageInfo is null when the descriptor lists no items, and the
								// resulting exception is swallowed, so such packages are skipped.
								tempVersion = packageInfo[0].getPackageVersion();
								JDAITracer.trace(JDAITPVSenDataObject.class,"Pakage version "
										+ tempVersion + ". Is critical :"
										+ packageInfo[0].isCritical() + ". Is Rollback:"
										+ packageInfo[0].isRollback(), null);
								// Only versions of the form NN.NN.NN with an optional trailing R
								// are ranked, for example "01.02.03R" becomes 10203 after removing
								// dots and R.
								if (tempVersion.matches(versionPattern)) {
									tempVersionInt = Integer
											.parseInt(tempVersion.replaceAll("[.R]", ""));
									// A rollback package ends the scan at once, so files listed
									// after it are neither examined nor marked as old.
									if (!packageInfo[0].isRollback()) {
										// Critical and non-critical packages keep separate maxima,
										// and each time a maximum is replaced the file it held is
										// queued for deletion.
										if (packageInfo[0].isCritical()
												&& tempVersionInt > higherCriticalVersionInt) {
											// La versión crítica más alta anterior
											// queda como antigua
											if (higherCriticalVersionFileName != null
													&& higherCriticalVersionFileName.length() > 0) {
												JDAITracer.trace(JDAITPVSenDataObject.class,
														"Old version detected"
																+ higherCriticalVersionFileName,
														null);
												oldVersionsFileNames.add(higherCriticalVersionFileName);
											}
											JDAITracer.trace(JDAITPVSenDataObject.class,"Critical higher version detected", null);
											higherCriticalVersionInt = tempVersionInt;
											higherCriticalVersionFileName = versionFileNames[i];
											higherCriticalVersion = tempVersion;
										} else if (!packageInfo[0].isCritical()
												&& tempVersionInt > higherNonCriticalVersionInt) {
											// La versión no crítica más alta
											// anterior queda como antigua
											if (higherNonCriticalVersionFileName != null
													&& higherNonCriticalVersionFileName.length() > 0) {
												JDAITracer.trace(JDAITPVSenDataObject.class,
														"Old critical version detected"
																+ higherNonCriticalVersionFileName,
														null);
												oldVersionsFileNames.add(higherNonCriticalVersionFileName);
											}
											JDAITracer.trace(JDAITPVSenDataObject.class,"Non Critical higher version detected", null);
											higherNonCriticalVersionInt = tempVersionInt;
											higherNonCriticalVersionFileName = versionFileNames[i];
											higherNonCriticalVersion = tempVersion;
										}
									} else {
										JDAITracer.trace(JDAITPVSenDataObject.class,
												"Rollback version detected:"
														+ tempVersion, null);
										rollbackVersionDetected = true;
										rollbackVersionFileName = versionFileNames[i];
										// La primera versión de rollback detiene la búsqueda
										break;
									}
								}
							} catch (Exception e) {
							}
						}
					}
				}
				// Borro los ficheros determinados
				for (int i = 0; i < oldVersionsFileNames.size(); i++) {
					try {
						JDAITracer.trace(JDAITPVSenDataObject.class,
								"Deleting old version:" + oldVersionsFileNames.get(i), null);
						new File(folder + oldVersionsFileNames.get(i)).delete();
					} catch (Exception e) {
						JDAITracer.trace(JDAITPVSenDataObject.class,
								"Exception deleting old version:"
										+ oldVersionsFileNames.get(i) + " " + e.getMessage(),
								null);
					}
				}
				// Devuelo el nombre correcto del fichero
				if (rollbackVersionDetected) { // Comprobamos si hay rollback
					JDAITracer.trace(JDAITPVSenDataObject.class,
							"Returning rollback file name:" + rollbackVersionFileName, null);
					result = rollbackVersionFileName;
				} else {
					if (considerCritical) {
						JDAITracer.trace(JDAITPVSenDataObject.class,"Managing critical versions", null);
						// Zero means no critical package was seen, since every ranked version
						// parses to a non-negative number and the maxima start at 0.
						if (higherCriticalVersionInt == 0) { // no hay version
																// critica
							JDAITracer.trace(JDAITPVSenDataObject.class,
									"There are no critical version. Returning noncirtical version "
											+ higherNonCriticalVersionInt, null);
							result = higherNonCriticalVersionFileName;
						} else if (higherNonCriticalVersionInt == 0) { // No hay
																		// version
																		// no
																		// critica
							JDAITracer.trace(JDAITPVSenDataObject.class,
									"There are no noncritical version. Returning cirtical version "
											+ higherCriticalVersionInt, null);
							result = higherCriticalVersionFileName;
						} else { // Hay versiones críticas y no críticas
							if (higherNonCriticalVersionInt > higherCriticalVersionInt) {
								JDAITracer.trace(JDAITPVSenDataObject.class,"Higher non critical "+ higherNonCriticalVersionInt
										+ " greater than higher critical "
										+ higherCriticalVersionInt,
										null);
								result = higherNonCriticalVersionFileName;
							} else { // Hay mas alta critica que alta no critica
								JDAITracer.trace(JDAITPVSenDataObject.class,
										"Higher critical "+ higherCriticalVersionInt
												+ " greater than higher non critical "
												+ higherNonCriticalVersionInt,
										null);
								// Once the highest critical version is already installed, the
								// highest non-critical one is chosen, even though it is lower.
								if (higherCriticalVersion.equals(currentVersion)) {
									// Aplico la no crítica
									JDAITracer.trace(JDAITPVSenDataObject.class,
											"Current version "
													+ currentVersion
													+ " equals than higher critical "
													+ higherCriticalVersion
													+ ". Result is higher non critical",
											null);
									result = higherNonCriticalVersionFileName;
								} else { // La crítica más alta aún no es la
											// versión actual
									JDAITracer.trace(JDAITPVSenDataObject.class,
											"Current version "
													+ currentVersion
													+ " different than higher critical "
													+ higherCriticalVersion
													+ ". Result is higher critical",
											null);
									result = higherCriticalVersionFileName;
								}
							}
						}
					} else {
						// Devuelvo la versión con mayor valor
						result = higherNonCriticalVersionInt > higherCriticalVersionInt ? higherNonCriticalVersionFileName
								: higherCriticalVersionFileName;
					}
				}
			}
		}
		JDAITracer.traceOut(JDAITPVSenDataObject.class,result);
		return result;
	}

	/*
	 * Descomprime el contenido del zip en el directorio de destino. Si solo
	 * desea extraer un fichero lo indicará con la variable file. De no
	 * hacerlo y de ser null extrae todo conservando la estructura de carpetas.
	 * Si no existen las carpectas se crean
	 *
	 * @param zipFileName Nombre completo del fichero
	 *
	 * @param file Nombre del fichero a extraer dentro del zip
	 *
	 * @param targetPath Directorio donde se descomprime
	 *
	 * @return true si se consigue descomprimir correctamentre o false en caso
	 * contrario
	 */
	public static boolean unzipFile(String zipFileName, String file, String targetPath) {
		boolean result = false;
		ZipInputStream zipFile = null;
		ZipEntry zipEntry = null;
		FileOutputStream uncompressedFile = null;
		File directory = null;
		byte byteBuffer[] = new byte[10000];
		String fileName = "";
		String directoryName = "";
		int bytesReaded = 0;
		int fileCounter = 0;
		try {
			zipFile = new ZipInputStream(new FileInputStream(zipFileName));
			zipEntry = zipFile.getNextEntry();
			// Preparo el directorio de descompresión
			if (targetPath.endsWith(File.separator)) {
				// One trailing separator is removed so the joins below do not double it.
				targetPath = targetPath.substring(0, targetPath.length() - 1);
			}
			directory = new File(targetPath);
			if (!directory.exists()) {
				directory.mkdirs();
			}
			// Recorro todo el fichero y descomprimo o en función del parámetro
			// file o no, manteniendo la estructura
			while (zipFile.available() == 1) {
				if (!zipEntry.isDirectory()) {
					fileName = zipEntry.getName();
					// A null file extracts every entry and keeps its folders, while a non-null
					// file matches any entry whose name ends with it, and each match is written
					// flat into targetPath.
					if (file == null || fileName.endsWith(file)) {
						// Creo la estructura si existe de carpetas
						if (fileName.indexOf('/') >= 0) {
							directoryName = targetPath;
							// Solo cojer la ruta sino quito la estructura
							if (file == null) {
								directoryName += File.separator
										+ fileName.substring(0, fileName.lastIndexOf('/'));
							} else { // El fichero no lleva la
										// estructura,en caso de ser necesaria se
										// la quito para solo extraer el
										// fichero
								fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
							}
							directory = new File(directoryName);
							// The entry's folder must resolve inside targetPath, or equal it, once
							// canonicalised, so a name containing ".." cannot create directories
							// elsewhere.
							if (!isInsideFolder(new File(targetPath), directory, true)) {
								throw new IOException("Zip entry outside target folder: " + zipEntry.getName());
							}
							if (!directory.exists()) {
								directory.mkdirs();
							}
						}
						File outputFile = new File(targetPath + File.separator + fileName);
						// The output file itself must lie strictly below targetPath, so an entry
						// cannot be written over the target folder or outside it.
						if (!isInsideFolder(new File(targetPath), outputFile, false)) {
							throw new IOException("Zip entry outside target folder: " + zipEntry.getName());
						}
						uncompressedFile = new FileOutputStream(outputFile);
						fileCounter++;
						// Each entry is copied until available() drops, and result becomes true
						// after any one file is written.
						while (zipFile.available() == 1) {
							bytesReaded = zipFile.read(byteBuffer);
							if (bytesReaded >= 0) {
								uncompressedFile.write(byteBuffer, 0,bytesReaded);
								uncompressedFile.flush();
							}
						}
						uncompressedFile.close();
						result = true;
					}
				}
				zipEntry = zipFile.getNextEntry();
			}
		} catch (Exception e) {
			result = false;
		} finally {
			try {
				zipFile.close();
			} catch (Exception el) {
			}
			try {
				uncompressedFile.close();
			} catch (Exception el) {
			}
		}
		return result;
	}

	/**
	 * Indica si el fichero o directorio indicado está dentro del directorio base
	 */
	private static boolean isInsideFolder(File base, File target, boolean allowBase) throws IOException {
		// Canonical paths resolve "..", "." and symbolic links, so the prefix test compares real
		// locations and may throw IOException.
		String basePath = base.getCanonicalPath();
		String targetCanonical = target.getCanonicalPath();
		// allowBase lets a directory equal to the base pass, which covers entries whose folder is
		// targetPath itself.
		if (allowBase && targetCanonical.equals(basePath)) {
			return true;
		}
		// The separator is appended before the prefix test so a sibling such as "out2" does not
		// count as inside "out".
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return targetCanonical.startsWith(basePath);
	}

	/**
	 * @see Comparable#compareTo(Object)
	 * @param obj
	 *            the Object to compare with
	 * @return Comparison of both names ignoring case, -1 if not comparable.
	 */
	@Override
	public int compareTo(Object obj) {
		// Names are compared by their upper-cased forms, and a non-comparable argument gives -1,
		// so the ordering is not symmetric for such objects.
		if (obj instanceof JDAITPVSenDataObject && Name != null
				&& ((JDAITPVSenDataObject) obj).getName() != null) {
			return Name.toUpperCase().compareTo(
					((JDAITPVSenDataObject) obj).getName().toUpperCase());
		} else {
			return -1;
		}
	}

	/**
	 * Función para depuración
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			String aquit = "23";
			System.out.println(aquit.matches("\\d{2}R?"));
		} catch (Exception e) {
		System.out.println(e);
	}
}
}
