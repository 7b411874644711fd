/*
 * Moves a document between the local directory PLUGIN.DIR and a server, downloading or uploading
 * depending on the type given to the constructor. init dispatches on that type and turns every
 * failure into a returned error code string, so callers get no exception. download posts form
 * fields and parses a fixed-width binary reply into a file named after the document id. upload
 * sends the same fields with the local file and returns the reply text. resolveInDir keeps file
 * names inside the directory, and maskData hides the session token in traces.
 */
package com.torrarix.ia.client;

import com.torrarix.ia.tools.FileTools;
import com.torrarix.ia.tools.IsbanProperties;
import com.torrarix.ia.tools.Tracer;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;

import javax.net.ssl.HttpsURLConnection;

public class Transfer {

	String tracename = "PLGDOC";
	/**
	 * "DWN" or "UPL". Any other value makes init return "0" without a transfer.
	 */
	String type = "";

	public Transfer(String type) {
		this.type = type;
	}

	// Fichero con el nombre indicado dentro del directorio dado
	private static File resolveInDir(String dirPath, String name) throws IOException {
		// Canonicalizing both the target and a probe name in the same directory compares their
		// real parent folders, so a name such as "../a.pdf" resolves elsewhere and is rejected
		// with IOException. dirPath is joined by plain concatenation, exactly as download and
		// upload build their paths.
		File file = new File(dirPath + name);
		File base = new File(dirPath + "x").getCanonicalFile().getParentFile();
		File parent = file.getCanonicalFile().getParentFile();
		if (base == null || !base.equals(parent))
			throw new IOException("Nombre de fichero no valido: " + name);
		return file;
	}

	// Copia de los datos para trazas, sin el token de sesion
	private static Hashtable maskData(Hashtable data) {
		// Hashtable.clone is shallow, but put only changes the copy, so the caller's table keeps
		// the real token.
		Hashtable logged = (Hashtable) data.clone();
		if (logged.containsKey("TOKENBKS"))
			logged.put("TOKENBKS", "***");
		return logged;
	}

	public String init(Hashtable data, String url) throws PluginException {

		Tracer.writeTrace(tracename, "Transfer - init [data] " + maskData(data).toString());
		Tracer.writeTrace(tracename, "Transfer - init [url] " + url);

		String ret = "0";

		try {
			if (type.equals("DWN"))
                ret = download(data, url);
            else if (type.equals("UPL")) {
                ret = upload(data, url);

                Tracer.writeTrace(tracename, "Transfer - init [uploadret] " + ret);

                // The upload reply starts with the download header layout: 15 characters of server
                // id, then a 10-character code. A reply shorter than 25 characters throws here and
                // yields PLGDOC0004.
                ret = ret.substring(15,25).trim();

                try {
                    // Strips leading zeros, so "0000000000" becomes "0" and "0000001234" becomes
                    // "1234". A non-numeric code is kept trimmed.
                    ret = new Integer(ret).intValue() + "";
                } catch(Exception e) {}
            }
		} catch(PluginException e) {
			// Codes raised by download or upload are returned unchanged.
			ret = e.getCodeError();
		} catch(Exception e) {
			Tracer.writeTrace(tracename, "Transfer - init: " + e.toString());
			ret = "PLGDOC0004";
		}

		Tracer.writeTrace(tracename, "Transfer - init [ret] " + ret);

		return ret;
	}
    
    public String download(Hashtable data, String url) throws PluginException {

        String ret = "0";
        
        // If the directory cannot be created, either because mkdirs returns false or because it
        // throws, the method fails with FILE0002 before any network access.
        File dir = new File(IsbanProperties.getProperty("PLUGIN.DIR"));

		if (!dir.exists()) {
			try {
				if (!dir.mkdirs()) {
                    throw new PluginException("No se ha podido crear el directorio", "FILE0002");
                }
            } catch(Exception e) {
                throw new PluginException("No se ha podido crear el directorio", "FILE0002");
            }
		}

		int maxfiles = new Integer(IsbanProperties.getProperty("PLUGIN.MAXNUMFILES")).intValue();
		long maxsize = new Long(IsbanProperties.getProperty("PLUGIN.MAXSIZE")).longValue();

		// PLUGIN.MAXSIZE is in megabytes, so 5 becomes 5242880 bytes.
		maxsize *= 1024 * 1024;

		Tracer.writeTrace(tracename, "Transfer - download [maxfiles] " + maxfiles);
		Tracer.writeTrace(tracename, "Transfer - download [maxsize] " + maxsize);

		// If evaluateCache returns false, the download stops with FILE0001 before connecting.
		if (!FileTools.evaluateCache(IsbanProperties.getProperty("PLUGIN.DIR"), maxfiles, maxsize))
			throw new PluginException("Error en validación de máximos permitidos", "FILE0001");

		try {

            String idDocumento = (String)data.get("IDDOCUMENTO");
            String idSesion = (String)data.get("IDSESION");
            String uidUsuario = (String)data.get("UIDUSUARIO");
            // A missing key gives null, which makes URLEncoder.encode throw, and the caller gets
            // PLGDWN0001.
            String tokenBKS = (String)data.get("TOKENBKS");

            URL urlserver = new URL(url);

            HttpURLConnection con;

            // Any protocol other than "http" is cast to HttpsURLConnection. Another scheme, such
            // as ftp, fails the cast and gives PLGDWN0001.
            if (urlserver.getProtocol().equals("http")) {
                con = (HttpURLConnection)urlserver.openConnection();
            } else {
                con = (HttpsURLConnection)urlserver.openConnection();
            }

            con.setRequestMethod("POST");
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);

            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            // Lanzamos el POST
            DataOutputStream printout = new DataOutputStream(con.getOutputStream());
            String content = "idDocumento=" + URLEncoder.encode(idDocumento) + 
                "&idSesion=" + URLEncoder.encode(idSesion) + 
                "&idUsuario=" + URLEncoder.encode(uidUsuario) + 
                "&tokenBKS=" + URLEncoder.encode(tokenBKS);
            printout.writeBytes(content);
            printout.flush();
            printout.close();
            
            // Recogemos en InputStream la respuesta del servlet
            InputStream from = con.getInputStream();

            byte[] buffer = new byte[4096];
            int bytesRead = 0;
            String IdServer = "";
            String CodError = "";
            int Long1 = 0;
            String Filename = "";
            long Long2 = 0;
            int indice = 0;
            int desde = 0;
            int hasta = 0;
            long escritos = 0;
            String s = "";

            // Reads until the first 29 characters are present: a 15-character server id, a
            // 10-character code and a 4-digit file name length. ISO-8859-1 maps each byte to
            // exactly one character, so getBytes later restores the file bytes unchanged. A stream
            // that ends sooner makes substring throw, giving PLGDWN0001.
            while (s.length() < 29 && (bytesRead = from.read(buffer)) != -1) {
                s += new String(buffer, 0, bytesRead, "ISO-8859-1");
            }
            
            IdServer = s.substring(indice, 15);
            indice += 15;
            CodError = s.substring(indice, indice + 10);
            ret = CodError;

            // A non-zero code is returned as its 10-character string, and all zeros becomes "0".
            if (!ret.equals("0000000000"))
                return ret;
            else
                ret = "0";
            
            indice += 10;
            Long1 = new Integer(s.substring(indice, indice + 4)).intValue();
            indice += 4;
            
            Tracer.writeTrace(tracename, "Transfer - download [Long1]: " + Long1);
            
            // Obtenemos el fichero
            while (s.length() < indice + Long1 + 15 && (bytesRead = from.read(buffer)) != -1) {
                s += new String(buffer, 0, bytesRead, "ISO-8859-1");
            }

            Filename = s.substring(indice, indice + Long1);
            // The extension is the text after the last dot, or the whole name if there is no dot.
            // The file is saved as idDocumento.extension, not under the server's name.
            String extension = Filename.substring(Filename.lastIndexOf(".") + 1);
            File toFile = resolveInDir(IsbanProperties.getProperty("PLUGIN.DIR"), idDocumento + "." + extension);
            FileOutputStream to = new FileOutputStream(toFile);

            indice += Long1;
            Long2 = new Long(s.substring(indice, indice + 15)).longValue();
            indice += 15;
            
            // Bytes already read past the header are written first and counted in escritos.
            to.write(s.getBytes("ISO-8859-1"), indice, s.length() - indice);

            escritos += s.length() - indice;
            
            // Stops at end of stream or once escritos reaches Long2, and trims the last chunk.
            // With Long2 = 10000, escritos = 9000 and bytesRead = 4096, hasta is 1000.
            while ((bytesRead = from.read(buffer)) != -1) {

                desde = 0;

                if (Long2 <= escritos)
                    break;

                if (Long2 - escritos > bytesRead)
                    hasta = (bytesRead - desde);
                else
                    hasta = new Long(Long2 - escritos).intValue();

                escritos += hasta;

                to.write(buffer, desde, hasta);
            }
            
            from.close();
            to.close();
			
		} catch(MalformedURLException me) {
            // MalformedURLException is a subclass of IOException, so it must be caught before the
            // general case to keep its own code.
            Tracer.writeError("Transfer - download : " + me.toString());
            Tracer.writeTrace(tracename, me.toString());
            throw new PluginException("URL mal formada", "PLGDWN0002");
        } catch(Exception e) {
            Tracer.writeError("Transfer - download : " + e.toString());
            Tracer.writeTrace(tracename, e.toString());
            throw new PluginException("Error en descarga de fichero", "PLGDWN0001");
        }

        return ret;
    }

    public String upload(Hashtable data, String url) throws PluginException {

		Tracer.writeTrace(tracename, "Transfer - upload [data] " + maskData(data).toString());
		Tracer.writeTrace(tracename, "Transfer - upload [url] " + url);

        String ret = "";

        String idDocumento = (String)data.get("IDDOCUMENTO");
        String idSesion = (String)data.get("IDSESION");
        String uidUsuario = (String)data.get("UIDUSUARIO");
        String tokenBKS = (String)data.get("TOKENBKS");

		BufferedReader bInp = null;
		
		try {

            String path = IsbanProperties.getProperty("PLUGIN.DIR");
			// FileTools supplies the extension of the stored file for this document id.
			String extension = FileTools.getExtension(idDocumento, path);
			// This path is built only for the trace below.
			String file = path + idDocumento + "." + extension;

			Tracer.writeTrace(tracename, "Transfer - upload [file] " + file);

            // Applies the same containment rule as download. A rejected name is an IOException and
            // gives PLGUPL0002.
            File f = resolveInDir(path, idDocumento + "." + extension);

	        ClientHttpRequest request = new ClientHttpRequest(url);

            request.setParameter("idDocumento", idDocumento);
            request.setParameter("idSesion", idSesion);
            request.setParameter("idUsuario", uidUsuario);
            request.setParameter("tokenBKS", tokenBKS);

            request.setParameter("File", f);
    
            // Recogemos en InputStream la respuesta del servlet
			bInp = new BufferedReader(new InputStreamReader(request.post()));

			// Lines are joined without separators, so the offsets 15 to 25 used in init count
			// across the former line breaks.
			String str = "";
			
			while ((str = bInp.readLine()) != null) {
				Tracer.writeTrace(tracename, str.toString());
                ret += str;
			}
			
		} catch(MalformedURLException urle) {
            Tracer.writeError("Transfer - upload : " + urle.toString());
            Tracer.writeTrace(tracename, urle.toString());
            throw new PluginException("URL mal formada", "PLGUPL0004");
        } catch (IOException ioe) {
            Tracer.writeError("Transfer - upload : " + ioe.toString());
            Tracer.writeTrace(tracename, ioe.toString());
            throw new PluginException("Error en envio de fichero", "PLGUPL0002");
        } catch(Exception e) {
            Tracer.writeError("Transfer - upload : " + e.toString());
            Tracer.writeTrace(tracename, e.toString());
            throw new PluginException("Error en envio de fichero", "PLGUPL0002");
		} finally {
			try {
				// If the failure happened before the reader existed, bInp is null and close
				// throws. That exception is caught and logged here, so the PluginException thrown
				// above still propagates.
				bInp.close();
			} catch(Exception e) {
				Tracer.writeError("Transfer - upload : " + e.toString());
				Tracer.writeTrace(tracename, e.toString());
			}
			bInp = null;
        }

        return ret;
    }
}
