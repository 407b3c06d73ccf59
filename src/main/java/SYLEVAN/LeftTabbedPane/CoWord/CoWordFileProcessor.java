/*
 * Turns tab-separated co-word count files into sorted and merged outputs. sortCoWordFreq orders
 * "key\tfreq" lines by descending frequency: it spreads them over 101 bucket files, then sorts
 * only the bucket holding counts above 100 in memory. MergeCoWordFileToOutput does a k-way merge
 * of several key-sorted files and sums the counts for equal keys. It writes the merged map in
 * chunks, and can also write each chunk with its pairs swapped to numbered temp files.
 * mergeAnalysisFiles then groups the output and those temp files by their first two characters
 * into an Index file, with a Loc file of byte offsets for each group.
 */
package SYLEVAN.LeftTabbedPane.CoWord;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class CoWordFileProcessor {
	
	/**
	 * Number of distinct keys the merge map may hold before it is flushed; since the check is
	 * "greater than", a flush happens at 5,000,001 entries.
	 */
	private final static int MAX_ALLOW_MAP_SIZE = 5000000;
	
	/**
	 * Lines need a whole-number frequency after the first tab. For example, freq 7 lands in
	 * tmpPath+"7.freq" and freq 250 lands in 101.freq. Lines in the same bucket keep their input
	 * order.
	 */
	public static void sortCoWordFreq(String file, String outPath, String tmpPath) throws IOException{
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
		BufferedOutputStream finalOutput = new BufferedOutputStream(new FileOutputStream(outPath));
		ArrayList<BufferedOutputStream> files = new ArrayList<>();
		// Bucket files are numbered 1 to 101, so bucket file n sits at list index n-1.
		for(int i=1; i<=101; i++)
			files.add(new BufferedOutputStream(new FileOutputStream(tmpPath+i+".freq")));
		String input;
		while( (input=reader.readLine()) != null ){
			int freq = Integer.parseInt(input.split("\t")[1]);
			if(freq > 100)	// frequencies more than 100 all go into one single file
				freq = 101;
			files.get(freq-1).write((input+"\n").getBytes(StandardCharsets.UTF_8));
		}
		for(BufferedOutputStream f : files) {
			f.flush();
			f.close();
		}
		// read bigger than 100 file into memory and sort it
		reader.close();
		reader = new BufferedReader(new InputStreamReader(new FileInputStream(tmpPath+"101.freq")));
		ArrayList<String> buffer = new ArrayList<>();
		while( (input=reader.readLine()) != null ){
			buffer.add(input);
		}
		reader.close();
		// Negating the count makes the ascending comparator put the largest counts first, so 250
		// comes before 120.
		buffer.sort(Comparator.comparing(t -> (-1 * Integer.parseInt(t.split("\t")[1]))));
		for(String line : buffer)
			finalOutput.write((line+"\n").getBytes(StandardCharsets.UTF_8));
		// append the files for frequencies 100 down to 1
		for(int i=100; i>=1; i--){
			// Buckets at or below 100 are already uniform in count, so appending them from 100
			// down keeps the whole output in descending order without sorting.
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(tmpPath+i+".freq")));
			while( (input=reader.readLine()) != null ){
				finalOutput.write((input+"\n").getBytes(StandardCharsets.UTF_8));
			}
			reader.close();
		}
		finalOutput.flush();
		finalOutput.close();	
	}

	
	/**
	 * Each round takes the smallest head line across all readers, so equal keys are only combined
	 * when every input is sorted by key. Lines look like "A B\tcount", and the value is everything
	 * after the first tab.
	 */
	public static void MergeCoWordFileToOutput(List<String> files, String tempFolder, String outputFile, boolean generateAnalysisFiles) throws IOException {
		String analysisTempFolder = tempFolder + "analysis/";
		if(generateAnalysisFiles) {
			Files.createDirectories(Paths.get(analysisTempFolder));
		}
		ArrayList<BufferedReader> readers = new ArrayList<>();
		String[] firstLines = new String[files.size()];
		String smallestPair = "";
		for(int i=0; i<files.size(); i++){
			String file = files.get(i);
			BufferedReader newReader = new BufferedReader(new FileReader(file));
			readers.add(newReader);
			firstLines[i] = newReader.readLine();
			// An empty or null head never replaces a candidate, but the empty starting value is
			// always replaced. If every file is empty, smallestPair becomes null and no merging is
			// done.
			if(isGreater(smallestPair, firstLines[i]))
				smallestPair = firstLines[i];
		}
		TreeMap<String, Integer> inProcessMap = new TreeMap<>();
		AtomicInteger incrementer = new AtomicInteger(0);
		try(BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(outputFile))){
			while(smallestPair != null && !smallestPair.isEmpty()){
				String currentCoWord = smallestPair.substring(0, smallestPair.indexOf("\t"));
				// This loop keeps consuming lines with the current key, including repeated keys
				// within one file. It ends only after a pass with no match, when the smallest head
				// is recomputed and holds a different key.
				while(smallestPair != null && smallestPair.startsWith(currentCoWord+"\t")){
					boolean hasMatch = false;
					for(int i=0; i<readers.size(); i++){
						if(firstLines[i] != null && !firstLines[i].isEmpty() && firstLines[i].startsWith(currentCoWord+"\t")){
							inProcessMap.merge(currentCoWord, Integer.parseInt(firstLines[i].substring(firstLines[i].indexOf("\t")+1)), Integer::sum);
							firstLines[i] = readers.get(i).readLine();
							hasMatch = true;
						}
					}
					if(!hasMatch){
						smallestPair = "";
						for(String pair : firstLines)
							if(isGreater(smallestPair, pair))
								smallestPair = pair;
					}
				}
				// Keys enter the TreeMap in ascending order, so each flushed chunk follows the
				// previous one and the output stays sorted. The last chunk is flushed once every
				// reader is exhausted.
				if(shouldWriteToTemp(smallestPair, inProcessMap.size())){
					output.write(inProcessMap.entrySet().stream().map(entry -> String.format("%s\t%d\n", entry.getKey(), entry.getValue())).collect(Collectors.joining(""))
							.getBytes(StandardCharsets.UTF_8));
					if(generateAnalysisFiles)
						writeAnalysisTemp(analysisTempFolder, inProcessMap, incrementer.getAndIncrement());
					inProcessMap.clear();	// have written to output, renew the map
				}
			}
		} finally {
			for (BufferedReader reader : readers)
				reader.close();
		}
		if(generateAnalysisFiles) {
			mergeAnalysisFiles(outputFile, analysisTempFolder, incrementer.get());	// the analysis files have to be sorted by the second word
		}
	}
	
	
	/**
	 * Index receives all lines grouped by their two-character prefix, with each group sorted. Loc
	 * receives, per group, a token record followed by offsets, laid out as [tok0 start0][end0 tok1
	 * start1]...[endN]. Read in order, each group is a 4-byte token, an 8-byte start and an 8-byte
	 * end.
	 */
	private static void mergeAnalysisFiles(String nGramFile, String analysisTempFolder, int maxIndex){
		String path = FilenameUtils.getFullPath(nGramFile);
		String baseName = FilenameUtils.getBaseName(nGramFile);
		String extension = FilenameUtils.getExtension(nGramFile);
		String locFile = path+ baseName +"Loc."+extension;
		String indexFile = path+ baseName +"Index."+extension;
		ArrayList<String> tempFiles = new ArrayList<>();
		tempFiles.add(nGramFile);	// the first index file is the self co-word file
		for(int i=0; i<maxIndex; i++)
			tempFiles.add(analysisTempFolder+i);
		BufferedReader[] readers = new BufferedReader[tempFiles.size()];
		String[] topLines = new String[tempFiles.size()];
		String smallestTok = "";
		for(int i=0; i<tempFiles.size(); i++){
			try {
				readers[i] = new BufferedReader(new InputStreamReader(new FileInputStream(tempFiles.get(i))));
				topLines[i] = readers[i].readLine();
				// Groups are keyed by the first two characters of a line, so "ab c\t3" belongs to
				// group "ab".
				String token = topLines[i].substring(0,2);
				if(isGreater(smallestTok, token))
					smallestTok = token;
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		try {
			boolean isInitial = true;
			// Both files are written anew, so records of an earlier run never stay in front.
			FileChannel fcLoc = FileChannel.open(FileSystems.getDefault().getPath(locFile), StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.CREATE);
			FileChannel fcIndex = FileChannel.open(FileSystems.getDefault().getPath(indexFile), StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.CREATE);
			while(!smallestTok.isEmpty()){
				ArrayList<String> currentBatchOutput = new ArrayList<>();
				boolean hasMatch;
				String nextTok = "";
				// Lines are drained from every reader while their prefix equals smallestTok. This
				// relies on each input being ordered so that a prefix's lines are contiguous.
				do {
					hasMatch = false;
					for(int i=0; i<topLines.length; i++){
						if(topLines[i]!=null && !topLines[i].isEmpty() && smallestTok.equals(topLines[i].substring(0,2))){
							currentBatchOutput.add(topLines[i]);
							topLines[i] = readers[i].readLine();
							hasMatch = true;
						}
					}
				}while(hasMatch);
				// The next group is the smallest prefix among the remaining head lines. When every
				// reader is exhausted, nextTok stays empty, which ends the outer loop.
				for(String topLine : topLines) {
					if(topLine != null && !topLine.isEmpty()) {
						String tok = topLine.substring(0, 2);
						if (isGreater(nextTok, tok))
							nextTok = tok;
					}
				}
				Collections.sort(currentBatchOutput);
				ByteBuffer indexBuffer = ByteBuffer.allocate(20);		// Long is 8 byte plus length of "xx" string is 4 bytes
				if(!isInitial)
					indexBuffer.putLong(fcIndex.position());			// put the end of previous sub-section in the index
				// In UTF-16BE, two characters in the Basic Multilingual Plane take exactly 4
				// bytes, matching the token slot.
				indexBuffer.put(smallestTok.getBytes(StandardCharsets.UTF_16BE));
				indexBuffer.putLong(fcIndex.position());
				indexBuffer.flip();
				while (indexBuffer.hasRemaining()) {
					fcLoc.write(indexBuffer);
				}
				// The group start offset is taken before this write, so the next group's leading
				// long records where this group ends.
				fcIndex.write(ByteBuffer.wrap((String.join("\n", currentBatchOutput)+"\n").getBytes(StandardCharsets.UTF_8)));
				smallestTok = nextTok;
				isInitial = false;
			}
			// The last run's end offset closes the file.
			ByteBuffer endBuffer = ByteBuffer.allocate(8);
			// Without this trailing long, the last group's end offset would be missing from Loc.
			endBuffer.putLong(fcIndex.position());
			endBuffer.flip();
			while (endBuffer.hasRemaining()) {
				fcLoc.write(endBuffer);
			}
			fcLoc.close();
			fcIndex.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			for (BufferedReader reader : readers)
				IOUtils.closeQuietly(reader);
		}
	}
	
	/**
	 * For each pair "A B", a "B A" key is stored with the count of "A B", so lookups by the second
	 * word find the pair. Keys must contain a space.
	 */
	private static void writeAnalysisTemp(String tempFolder, TreeMap<String, Integer> inProcessMap, int index){
		TreeMap<String, Integer> swappedMap = new TreeMap<>();
		inProcessMap.keySet().stream().map(pair -> {		// instead of A B, becomes A B\tB A
			String[] split = pair.split(" ");
			return pair+"\t"+split[1]+" "+split[0];
		}).sorted(Comparator.comparing(p -> p.split(" ")[1])).forEach(bothPair -> {		// sort on the second word
			String[] split = bothPair.split("\t");
			// split[0] is the original pair and split[1] is the swapped one.
			swappedMap.put(split[1], inProcessMap.get(split[0]));	// key is the swapped pair B A, value is the count of A B
		});
		writeTemp(tempFolder, swappedMap, index);
	}
	
	/**
	 * Each entry is written as "key\tcount\n" to a file named by the chunk index in tempFolder.
	 */
	private static void writeTemp(String tempFolder, Map<String, Integer> output, int index) {
		String finalOutput = output.entrySet().stream().map(entry -> String.format("%s\t%d\n", entry.getKey(), entry.getValue())).collect(Collectors.joining(""));
		try(BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(tempFolder+index));){
			out.write(finalOutput.getBytes(StandardCharsets.UTF_8));
		}catch (IOException ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * An empty candidate is always replaced and an empty or null contender never wins, so finished
	 * readers are skipped. Otherwise the result is a plain lexicographic comparison.
	 */
	private static boolean isGreater(String smallest, String next){
		if(smallest==null || smallest.isEmpty()) return true;
		if(next==null || next.isEmpty()) return false;
		return smallest.compareTo(next) > 0;
	}

	
	/**
	 * A flush happens when the map grows too large or when no next line remains.
	 */
	private static boolean shouldWriteToTemp(String next, int length){
			return length > MAX_ALLOW_MAP_SIZE || (next==null || next.isEmpty());
	}
}
