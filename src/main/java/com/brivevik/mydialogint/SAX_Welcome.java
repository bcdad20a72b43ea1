package com.brivevik.mydialogint;

import org.xml.sax.helpers.DefaultHandler;

/**
 * The SAX handler type the API workers declare; no reply of the back end is XML.
 */
public class SAX_Welcome extends DefaultHandler {
}
