package com.gartavia.utils;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

public class JuHeXmlTools {

    // The text of the element named key under the root of the asset file, null when missing
    public static String readXmlMsg(Context context, String file, String key) {
        try (InputStream in = context.getAssets().open(file)) {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getDocumentElement().getElementsByTagName(key);
            return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
        } catch (Exception e) {
            Log.d("kxd", "readXmlMsg " + file + " " + key + ": " + e);
            return null;
        }
    }
}
