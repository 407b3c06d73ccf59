/*
 * Extracts the plain text of a .docx file with Apache POI's XWPF extractor; main prints the text
 * of one fixed local file.
 */
package SYLEVAN.TestField;

import java.io.FileInputStream;

import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

public class Word
{
	public static void main(String[] args)
	{
		String s = "C:\\Users\\user\\Documents\\CORPRO\\CORPRO Data\\docx\\[20040104]生機飲食 苗條健康.docx";
		System.out.println(getDocxText(s));	
	}

	/**
	 * Returns null when the file cannot be opened or parsed, after printing the stack trace, so
	 * callers must check for null.
	 */
	public static String getDocxText(String path)
	{
        String returnString = null;
        try
		{
            XWPFDocument docx = new XWPFDocument(new FileInputStream(path));
            XWPFWordExtractor we = new XWPFWordExtractor(docx);
            returnString = we.getText();
            we.close();
        }
		catch (Exception e)
		{
            e.printStackTrace();
        }

        return returnString;
    }
}
