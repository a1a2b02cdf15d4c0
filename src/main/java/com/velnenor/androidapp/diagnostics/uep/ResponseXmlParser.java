package com.velnenor.androidapp.diagnostics.uep;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the signed manifest that the UEP server answers:
 *
 * <pre>
 * &lt;signedManifest checksum="..." sessionId="..."&gt;
 *   &lt;manifest expires="yyyy-MM-ddTHH:mm" updateInterval="..."&gt;
 *     &lt;param name="..." value="..."/&gt;
 *     &lt;firmware id="..." name="..." version="..." releaseNotesUrl="..." promotion="..."&gt;
 *       &lt;installableElement&gt;
 *         &lt;fotaPackage sourceFW="..." targetFW="..." size="..." url="..."/&gt;
 *       &lt;/installableElement&gt;
 *       &lt;param name="..." value="..."/&gt;
 *     &lt;/firmware&gt;
 *   &lt;/manifest&gt;
 *   &lt;signature algorithm="..."&gt;...&lt;/signature&gt;
 * &lt;/signedManifest&gt;
 * </pre>
 *
 * The firmware element is left out when no update is offered.
 */
public class ResponseXmlParser {

    /**
     * Parse the response of the UEP server.
     *
     * @param xml The response body.
     * @return The signed manifest; its manifest's firmware is null when no update is offered.
     * @throws XmlPullParserException If the xml is malformed or holds no manifest.
     * @throws IOException If the xml can't be read.
     */
    public SignedManifest parse(String xml) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, "signedManifest");
        String checksum = parser.getAttributeValue(null, "checksum");
        String sessionId = parser.getAttributeValue(null, "sessionId");

        Manifest manifest = null;
        Signature signature = null;
        String expires = null;
        String updateInterval = null;
        List<Param> manifestParams = new ArrayList<Param>();
        Firmware firmware = null;
        String[] fw = null;
        List<InstallableElement> fwFiles = null;
        List<Param> fwParams = null;

        int event = parser.next();
        while (event != XmlPullParser.END_DOCUMENT) {
            String name = parser.getName();
            if (event == XmlPullParser.START_TAG) {
                if ("manifest".equals(name)) {
                    expires = attribute(parser, "expires");
                    updateInterval = parser.getAttributeValue(null, "updateInterval");
                } else if ("firmware".equals(name)) {
                    fw = new String[] {parser.getAttributeValue(null, "id"),
                            parser.getAttributeValue(null, "name"),
                            parser.getAttributeValue(null, "version"),
                            parser.getAttributeValue(null, "releaseNotesUrl"),
                            parser.getAttributeValue(null, "promotion")};
                    fwFiles = new ArrayList<InstallableElement>();
                    fwParams = new ArrayList<Param>();
                } else if ("fotaPackage".equals(name) && fwFiles != null) {
                    fwFiles.add(new InstallableElement(new FOTAPackage(
                            parser.getAttributeValue(null, "sourceFW"),
                            parser.getAttributeValue(null, "targetFW"),
                            parser.getAttributeValue(null, "size"),
                            parser.getAttributeValue(null, "url"))));
                } else if ("param".equals(name)) {
                    Param param = new Param(parser.getAttributeValue(null, "name"),
                            parser.getAttributeValue(null, "value"));
                    (fwParams != null ? fwParams : manifestParams).add(param);
                } else if ("signature".equals(name)) {
                    String algorithm = parser.getAttributeValue(null, "algorithm");
                    signature = new Signature(algorithm, parser.nextText().trim());
                }
            } else if (event == XmlPullParser.END_TAG) {
                if ("firmware".equals(name) && fw != null) {
                    firmware = new Firmware(fw[0], fw[1], fw[2], fw[3], fwFiles, fw[4], fwParams);
                    fwFiles = null;
                    fwParams = null;
                } else if ("manifest".equals(name)) {
                    manifest = new Manifest(expires, firmware, updateInterval, manifestParams);
                }
            }
            event = parser.next();
        }

        if (manifest == null) {
            throw new XmlPullParserException("No manifest in the response");
        }
        return new SignedManifest(checksum, manifest, signature, sessionId);
    }

    /**
     * @return The attribute's value, or an empty string when the attribute is missing.
     */
    private static String attribute(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        return value == null ? "" : value;
    }
}
