/*
 * Carries a dragged string through Swing data transfer in two flavors. The plain string flavor
 * returns data, and a JVM-local String object-reference flavor returns source, so a drop target in
 * the same JVM can also ask where the drag came from. The advertised flavor list holds only the
 * string flavor, while isDataFlavorSupported and getTransferData accept both. Losing clipboard
 * ownership needs no cleanup.
 */
package SYLEVAN.LeftTabbedPane.TermFrequencyList.TermFrequencyNormalTable;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * 用來執行拖移(Drag)時傳送詞彙的 Transferable 物件
 */
public class TermFrequencyStringSelection implements Transferable, ClipboardOwner {
   /**
    * Indices into flavors; getTransferData picks which field to return by which entry the
    * requested flavor equals.
    */
   private static final int STRING = 0;
   private static final int SOURCE_TEXT = 1;
   /**
    * The second flavor is built through createConstant, which returns null instead of throwing if
    * construction fails.
    */
   private static final DataFlavor flavors[] = { DataFlavor.stringFlavor, 
	   	createConstant("application/x-java-jvm-local-objectref; class=java.lang.String") };
   private final String data;
   private final String source;

   /** 建構子
    * @param source 儲存來源識別，目前皆為 "termFrequencyTable"
    * @param data   將被傳遞的資料，目前是詞
    */
   public TermFrequencyStringSelection(final String source, final String data) {
	  this.data = data;
	  this.source = source;
   }

   @Override
   public void lostOwnership(final Clipboard clipboard,
						     final Transferable contents) {
	  // do nothing
   }

   @Override
   public Object getTransferData(final DataFlavor flavor)
						throws UnsupportedFlavorException,
       									IOException {
	  // Requests for the string flavor get the dragged words, requests for the object-reference
	  // flavor get the source tag, and any other flavor throws.
	  if (flavor.equals(flavors[STRING])) {
		 return data;
	  } else if (flavor.equals(flavors[SOURCE_TEXT])) {
		 return source;
	  } else {
		 throw new UnsupportedFlavorException(flavor);
	  }
   }

   @Override
   public DataFlavor[] getTransferDataFlavors() {
	  DataFlavor[] d;
	  try {
		 // Only the string flavor is advertised, and it is cloned so callers cannot change the
		 // shared static entry.
		 d = new DataFlavor[] {(DataFlavor) flavors[STRING].clone()};
	  } catch (CloneNotSupportedException cnse) {
		 d = flavors.clone();
	  }
	  return d;
   }

   @Override
   public boolean isDataFlavorSupported(final DataFlavor flavor) {
	  for (int i = 0; i < flavors.length; i++) {
	     if (flavors[i].equals(flavor)) {
			return true;
		 }
	  }
	  return false;
   }

   /**
    * Wraps the checked DataFlavor constructor so the static array can be built in a field
    * initializer; any exception becomes null.
    */
   private static DataFlavor createConstant(final String mime) {
	  try {
		 return new DataFlavor(mime);
	  } catch (Exception e) {
		 return null;
	  }
   }
}
