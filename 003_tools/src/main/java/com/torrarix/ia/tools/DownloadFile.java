/*
 * Fetches the text of a remote file named by the FILE and EXT entries of the given table and
 * returns it as one string. When the local copy exists, its last-modified time is sent as
 * If-Modified-Since. An empty body returns "0", and any failure returns "".
 */
package com.torrarix.ia.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Hashtable;

public class DownloadFile
{

	public String down(String url, Hashtable down)
	{
		String inputLine;
		String ret = "";

		Tracer.writeTrace("DownFile", "[url]: "+url);
		// down must not be null, because it is read here, outside the try.
		Tracer.writeTrace("DownFile", "[down]:"+down.toString());

		try
		{
			String template = (String)down.get("FILE") + (String)down.get("EXT");

			File f = new File(IsbanProperties.getProperty("SRV.DOWNPATH" + (String)down.get("EXT")) + template);

	        URL urlserver = new URL(url + "/" + template);

	    	URLConnection con = urlserver.openConnection();

        	Date d = null;

        	boolean exist = f.exists();

            if(exist) {
            	d = new Date(f.lastModified());
            	con.setIfModifiedSince(d.getTime());
            }

	        BufferedReader in = new BufferedReader(
        	                        new InputStreamReader(
		        	                    con.getInputStream()));
            // Lines are joined with no separator between them.
            while ((inputLine = in.readLine()) != null)
                ret += inputLine;

        	in.close();

        	if(ret.equals(""))
        		ret = "0";
		}
		catch(IOException io)
		{
			ret = "";
        	Tracer.writeTrace("DownFile", "download: "+io.toString());
		}
		catch(Exception e)
		{
			ret = "";
        	Tracer.writeTrace("DownFile", "download: "+e.toString());
		}

		Tracer.writeTrace("DownFile", "download [ret]: "+ret);

		return ret;
	}

}
