/*
 * Plain holder for one notification: every value, id and read status included, is a String,
 * setters store what they get without checks, and any field never set stays null.
 */
package com.brivevik.mydialogint.model;

/**
 * One notification of the back end, as the notification page lists it.
 */
public class NotificationModel {

	private String id, date, title, readStatus, surveyId, surveyName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setReadStatus(String readStatus) {
		this.readStatus = readStatus;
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
}
