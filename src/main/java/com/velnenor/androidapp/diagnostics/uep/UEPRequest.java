package com.velnenor.androidapp.diagnostics.uep;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Creates a UEP request with according parameters.
 */
public class UEPRequest {
	// UEP specification version
	private String protocolRevision;

	// Device specific
	private String model;

	// Software version
	private String swId;
	private String swRevision;
	private String custId;
	private String custRevision;
	private String activeCustId;
	private String activeCustRevision;
	private String fsRevision;
	private String fsVariant;
	private String swType;
	private String mcc;
	private String mnc;
	private String sp;
	private String cmcc;
	private String cmnc;
	private String clientCertId;
	private String clientCertType;
	private String tac;

	// Locale and requested content
	private String lang;
	private String content = "fw";
	private String country;

	// Check if phone is rooted
	private String isRooted;
	private String channelType;

	/**
	 * Sets model, sw-id, sw-revision, cust-id, cust-revision, fs-revision,
	 * cust-revision, protocol revision, tac and lang. The rest of these fields
	 * can be set to null unless there's a need for these fields.
	 * 
	 * @param protocolRevision
	 * @param activeCustRevision
	 * @param custRevision
	 * @param custId
	 * @param swRevision
	 * @param swId
	 * @param model
	 * @param imei
	 * @param activeCustId
	 * @param fsRevision
	 * @param fsVariant
	 * @param swType
	 * @param mcc
	 * @param mnc
	 * @param sp
	 * @param cmcc
	 * @param cmnc
	 * @param clientCertId
	 * @param clientCertType
	 * @param tac
	 * @param lang
	 * @param country
	 * @param isRooted
	 * @param channelType
	 */
	public UEPRequest(String protocolRevision, String model, String imei, String swId,
	        String swRevision, String custId, String custRevision,
	        String activeCustId, String activeCustRevision, String fsRevision,
	        String fsVariant, String swType, String mcc, String mnc, String sp,
	        String cmcc, String cmnc, String clientCertId,
	        String clientCertType, String tac, String lang, String country, String isRooted,
	        String channelType) {
		this.protocolRevision = protocolRevision;
		this.model = model;
		this.swId = swId;
		this.swRevision = swRevision;
		this.custId = custId;
		this.custRevision = custRevision;
		this.activeCustId = activeCustId;
		this.activeCustRevision = activeCustRevision;
		this.fsRevision = fsRevision;
		this.fsVariant = fsVariant;
		this.swType = swType;
		this.mcc = mcc;
		this.mnc = mnc;
		this.sp = sp;
		this.cmcc = cmcc;
		this.cmnc = cmnc;
		this.clientCertId = clientCertId;
		this.clientCertType = clientCertType;
		this.tac = tac;
		this.lang = lang;
		this.country = country;
		this.isRooted = isRooted;
		this.channelType = channelType;
	}

	/**
	 * Constructs url according to UEP specification.
	 * 
	 * @return constructed url for UEP specification
	 */
	public String toUrl() {
		StringBuffer sb = new StringBuffer();
		sb.append("?");

		sb.append(UEPConstants.MODEL + "=" + encode(model) + "&");
		sb.append(UEPConstants.SW_ID + "=" + encode(swId) + "&");
		sb.append(UEPConstants.SW_REVISION + "=" + encode(swRevision) + "&");
		sb.append(UEPConstants.CUST_ID + "=" + encode(custId) + "&");
		sb.append(UEPConstants.CUST_REVISION + "=" + encode(custRevision) + "&");

		sb = appendIfNotEmpty(sb, UEPConstants.ACTIVE_CUST_ID, activeCustId);
		sb = appendIfNotEmpty(sb, UEPConstants.ACTIVE_CUST_REVISION,
		        activeCustRevision);

		sb.append(UEPConstants.FS_REVISION + "=" + encode(fsRevision) + "&");
		sb.append(UEPConstants.FS_VARIANT + "=" + encode(fsVariant) + "&");
		sb.append(UEPConstants.SW_TYPE + "=" + encode(swType) + "&");

		sb = appendIfNotEmpty(sb, UEPConstants.MCC, mcc);
		sb = appendIfNotEmpty(sb, UEPConstants.MNC, mnc);
		sb = appendIfNotEmpty(sb, UEPConstants.SP, sp);
		sb = appendIfNotEmpty(sb, UEPConstants.CMCC, cmcc);
		sb = appendIfNotEmpty(sb, UEPConstants.CMNC, cmnc);

		sb.append(UEPConstants.PROTOCOL_REVISION + "=" + encode(protocolRevision) + "&");

		sb = appendIfNotEmpty(sb, UEPConstants.CLIENT_CERT_ID, clientCertId);
		sb = appendIfNotEmpty(sb, UEPConstants.CLIENT_CERT_TYPE,
		        clientCertType);
		sb.append(UEPConstants.TAC + "=" + encode(tac) + "&");
		sb.append(UEPConstants.LANG + "=" + encode(lang.toLowerCase()));

		if (country != null && country.length() > 0) {
			sb.append("-" + encode(country.toUpperCase()));
		}
		sb.append("&");

		sb = appendIfNotEmpty(sb, UEPConstants.IS_ROOTED, isRooted);
		sb = appendIfNotEmpty(sb, UEPConstants.CHANNEL_TYPE, channelType);
		sb.append(UEPConstants.CONTENT + "=" + content);
		return sb.toString();
	}

	/**
	 * Append the key-value to sb if the value is not null.
	 * 
	 * @param sb
	 * @param key
	 * @param value
	 * @return sb
	 */
	private StringBuffer appendIfNotEmpty(StringBuffer sb, String key, String value) {
		if (value != null) {
			sb.append(key + "=" + encode(value) + "&");
		}
		return sb;
	}

	/**
	 * URL-encodes a value of the query; null gives "null", as it did unencoded.
	 * 
	 * @param value
	 * @return the encoded value
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 
	 * @return The url of the UEP server: the system property
	 *         UEPConstants.URL_PROPERTY when set, else UEPConstants.DEFAULT_URL.
	 */
	public String getUrl() {
		return System.getProperty(UEPConstants.URL_PROPERTY, UEPConstants.DEFAULT_URL);
	}
}
