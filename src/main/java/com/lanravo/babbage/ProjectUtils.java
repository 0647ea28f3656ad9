/*
 * Reads a project's note and returns the digits that follow the first "TEMPLATE=" marker, or null.
 */
package com.lanravo.babbage;

import com.ca.harvest.ui.model.ProjectNode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProjectUtils
{
	private static Pattern s_templateNote;
	
	public static String getDefinedTemplate(ProjectNode p)
	{
		try
		{
			String note = p.getProject().getNote();
			if(note == null)
			{
				return null;
			}
			if(s_templateNote == null)
			{
				s_templateNote = Pattern.compile("TEMPLATE=([0-9]+)");
			}
			// find stops at the first match, so a note reading "a TEMPLATE=12 TEMPLATE=7" yields
			// "12".
			Matcher m = s_templateNote.matcher(note);
			if(!m.find())
			{
				return null;
			}
			return m.group(1);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
