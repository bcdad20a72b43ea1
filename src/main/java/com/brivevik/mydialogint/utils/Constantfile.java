/*
 * A lazily created singleton of shared keys and mutable session values: preference keys, the
 * download timeout, the back end host, and the current survey, JPush token and default locale that
 * screens set. The host is read from the system property once, when the instance is created. The
 * survey id starts as "-1", while the token and locale start null.
 */
package com.brivevik.mydialogint.utils;

/**
 * Keys, limits and the current survey the screens share.
 */
public class Constantfile {

	private static Constantfile instance;

	/**
	 * keepLogin writes the user id under this key, and GetUserId reads the same "UserID".
	 */
	public final String KEY_USERID = "UserID";
	/**
	 * gcmCall stores the GCM registration id under this key.
	 */
	public final String GCM_REGISTER_ID = "GCM_REGISTER_ID";
	public final int DOWNLOAD_TIMEOUT = 180000;
	/** The back end's host: the system property mydialogint.host, else the address the app ships with. */
	public final String SERVER_HOST = System.getProperty("mydialogint.host", "203.0.113.10");

	/**
	 * "-1" until a screen sets a survey.
	 */
	private String surveyId = "-1";
	private String surveyName = "";
	private String jpushToken;
	private String defaultlocale;

	public static synchronized Constantfile getInstance() {
		if (instance == null) {
			instance = new Constantfile();
		}
		return instance;
	}

	public String getSurveyId() {
		return surveyId;
	}

	public void setSurveyId(String surveyId) {
		this.surveyId = surveyId;
	}

	public String getSurveyName() {
		return surveyName;
	}

	public void setSurveyName(String surveyName) {
		this.surveyName = surveyName;
	}

	public String getJpushToken() {
		return jpushToken;
	}

	public void setJpushToken(String jpushToken) {
		this.jpushToken = jpushToken;
	}

	public String getDefaultlocale() {
		return defaultlocale;
	}

	public void setDefaultlocale(String defaultlocale) {
		this.defaultlocale = defaultlocale;
	}
}
