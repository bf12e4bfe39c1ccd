package com.valmerix.constants;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** Date formats shared by the screens and the server. */
public class DateFormats {

	/** Local day keys, e.g. the streak rows' dates: "16_12_2026". */
	public static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd_MM_yyyy", Locale.ENGLISH);

	/** Dates sent to and read from the server: "2026-12-16". */
	public static final DateFormat SERVER_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
}
