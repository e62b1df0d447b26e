/*
 * Saves a list of diaries to an XML backup file and reads such a file back into a list, using
 * Android's XmlSerializer and XmlPullParser. The writer puts each diary's six attributes and its
 * eight grid cells in a fixed order, and the reader walks tag by tag and requires exactly that
 * order, so the two methods must change together. Both methods close their stream in a finally
 * block. Problems surface as exceptions; the only false result is the reader's answer to a wrong
 * root element.
 */
package com.j.griddiary;

import android.util.Xml;

import com.j.griddiary.DiaryDB.DiaryData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Backup file of all diaries, in UTF-8:
 * <diaries><diary name= year= month= day= weather= mood=><grid title=>text</grid> x8</diary>...</diaries>
 */
public class DiaryParser {
	private static final String TAG_DIARIES = "diaries";
	private static final String TAG_DIARY = "diary";
	private static final String TAG_GRID = "grid";

	/**
	 * Writes the diaries to the file, making its folder when it is missing.
	 */
	public static boolean parserToXml(String file, List<DiaryData> diaries)
			throws XmlPullParserException, IOException {
		File f = new File(file);
		// The result of mkdirs is not checked, so a folder that cannot be made shows up as a
		// FileNotFoundException from the stream on the next line.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		try {
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(out, "UTF-8");
			// The declared encoding matches the one given to setOutput, so the reader's UTF-8
			// input setting fits the file.
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, TAG_DIARIES);
			for (DiaryData d : diaries) {
				serializer.startTag(null, TAG_DIARY);
				serializer.attribute(null, "name", d.name);
				serializer.attribute(null, "year", Integer.toString(d.year));
				serializer.attribute(null, "month", Integer.toString(d.month));
				serializer.attribute(null, "day", Integer.toString(d.day));
				serializer.attribute(null, "weather", Integer.toString(d.weather));
				serializer.attribute(null, "mood", Integer.toString(d.mood));
				// Exactly eight cells are written per diary, so d.titles and d.values must each
				// hold at least eight entries or the loop throws ArrayIndexOutOfBoundsException.
				for (int i = 0; i < 8; i++) {
					serializer.startTag(null, TAG_GRID);
					serializer.attribute(null, "title", d.titles[i]);
					serializer.text(d.values[i]);
					serializer.endTag(null, TAG_GRID);
				}
				serializer.endTag(null, TAG_DIARY);
			}
			serializer.endTag(null, TAG_DIARIES);
			serializer.endDocument();
		} finally {
			out.close();
		}
		// True is returned whenever no exception was thrown; failures reach the caller only as
		// exceptions.
		return true;
	}

	/**
	 * Reads a file written by parserToXml into diaries. False when the file is no backup; a
	 * broken file throws.
	 */
	public static boolean parserFromXml(String file, List<DiaryData> diaries)
			throws XmlPullParserException, IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			// nextTag skips the XML declaration and whitespace and stops on the first element.
			parser.nextTag();
			// A different root, such as a file from another program, returns false and leaves
			// diaries untouched.
			if (!TAG_DIARIES.equals(parser.getName()))
				return false;
			// nextTag gives START_TAG for each further diary and END_TAG at the closing root,
			// which ends the loop; an empty root adds nothing and still returns true.
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				parser.require(XmlPullParser.START_TAG, null, TAG_DIARY);
				DiaryData d = new DiaryData();
				// A missing name attribute leaves d.name null.
				d.name = parser.getAttributeValue(null, "name");
				d.year = readNumber(parser, "year");
				d.month = readNumber(parser, "month");
				d.day = readNumber(parser, "day");
				d.weather = readNumber(parser, "weather");
				d.mood = readNumber(parser, "mood");
				d.titles = new String[8];
				d.values = new String[8];
				for (int i = 0; i < 8; i++) {
					// Moves from the diary's start tag, or from the previous grid's end tag where
					// nextText left the parser, to the next grid; fewer than eight grids make
					// require throw.
					parser.nextTag();
					parser.require(XmlPullParser.START_TAG, null, TAG_GRID);
					d.titles[i] = parser.getAttributeValue(null, "title");
					// nextText returns the element's text ("" for an empty grid) and leaves the
					// parser on its end tag.
					d.values[i] = parser.nextText();
				}
				// After the eighth grid the next tag must close the diary, so a ninth grid throws.
				parser.nextTag();
				parser.require(XmlPullParser.END_TAG, null, TAG_DIARY);
				// Each diary is added as soon as it is read, so when a later diary throws, the
				// earlier ones are already in the list.
				diaries.add(d);
			}
			return true;
		} finally {
			in.close();
		}
	}

	private static int readNumber(XmlPullParser parser, String name) throws XmlPullParserException {
		try {
			// Integer.parseInt(null) throws NumberFormatException too, so a missing attribute is
			// reported like a bad one: year="20x4" becomes an XmlPullParserException with the
			// message "bad year".
			return Integer.parseInt(parser.getAttributeValue(null, name));
		} catch (NumberFormatException e) {
			throw new XmlPullParserException("bad " + name, parser, e);
		}
	}
}
