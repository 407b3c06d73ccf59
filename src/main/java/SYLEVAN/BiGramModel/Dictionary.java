package SYLEVAN.BiGramModel;

import SYLEVAN.MainFrame;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 사전 클래스
 * 사전에 단어가 있는지 여부를 저장하고, 해당 단어를 number화, 바이그램 인덱스 등을 저장함
 * 저장된 값들을 토대로 바이그램 확률도 계산함
 * 자세한 설명은 아래 함수 설명 부분을 참고할 것
 * 
 */
public class Dictionary {
    
    private String dictDir; //사전 폴더 위치 저장
    private HashMap<String, Double> cacheMap; //자주 쓰이는 확률계산 캐시
    private HashMap<String, Integer> wordMap; //단어와 번호의 매핑
    private ArrayList<BiGramIndexNode> indexArr; //바이그램 인덱스 배열
    private double OOV_PROB; //사전에 해당 단어가 없을때 해당 값 반환
    
    /**
     * 기본 생성자
     */
    Dictionary(){
        init();
    }
    private void init(){
        cacheMap = new HashMap<>();
        wordMap = new HashMap<>();
        dictDir = Library.fixPath(System.getProperty("user.dir")) + "dict/";
        
        try(
            BufferedReader br = new BufferedReader(new FileReader(new File(dictDir + "uniGram.txt")))
        ){
            String in;
            String[] input;
            int id;
            
            // The header line is tab-separated with values at indexes 1, 3, 5 and 7; later lines
            // are "word\tid".
            input = br.readLine().split("\t");
            int totalUniSum = Integer.parseInt(input[1]);
            int maxId = Integer.parseInt(input[3]);
            long knownUni = Long.parseLong(input[5]);
            int totalUniType = Integer.parseInt(input[7]);

            // 바이그램 경우의 수: knownUni^2 - totalUniType
            long z = (knownUni * knownUni);
            z -= totalUniType;
            
            // The cast avoids integer division. With 500 types and a sum of 9500: 500 / 10000 =
            // 0.05, divided by 999,500 and logged gives about -16.8.
            OOV_PROB = Math.log((double)(totalUniType) / (totalUniSum + totalUniType) / z);
            
            indexArr = new ArrayList<>();
            
            // Ids run from 0 to maxId inclusive and are used directly as list indexes.
            for ( int i = 0; i <= maxId; ++i ){
                indexArr.add(new BiGramIndexNode());
            }

            while((in = br.readLine()) != null){
                input = in.split("\t");
                id = Integer.parseInt(input[1]);
                wordMap.put(input[0], id);
            }
        } catch (IOException e){
            e.printStackTrace();
        }
        
        // New user dictionary words are appended after the file's ids, so each gets a new index
        // node to keep ids and list positions aligned.
        if( ! MainFrame.mDiciotionaryEditor.isEmpty() ){
            
            // 사용자 단어는 기존 단어들 뒤의 번호를 받음
            int tmpId = indexArr.size() - 1;
            for ( String x: Library.getFileToString(
                MainFrame.mDiciotionaryEditor.outputTempDictionary())
                .replaceAll("\r", "")
                .split("\n")
            ){
                // A word the file already numbers keeps its id and its bigram entries.
                if (wordMap.containsKey(x)) continue;
                wordMap.put(x, ++tmpId);
                indexArr.add(new BiGramIndexNode());
            }
                    
        }
        
        try( 
            FileChannel fc = FileChannel.open(Paths.get(dictDir + "biGramIndex.bin"), StandardOpenOption.READ);
        ){
            
            // Each record is 40 bytes (two longs, three doubles), read big-endian as ByteBuffer
            // does by default. Record i fills node i, so file order must follow ids.
            ByteBuffer bb1 = ByteBuffer.allocate(Long.BYTES);
            ByteBuffer bb2 = ByteBuffer.allocate(Long.BYTES);
            ByteBuffer bb3 = ByteBuffer.allocate(Double.BYTES);
            ByteBuffer bb4 = ByteBuffer.allocate(Double.BYTES);
            ByteBuffer bb5 = ByteBuffer.allocate(Double.BYTES);
            
            int i = 0;
            
            while(true){
                fc.read(bb1);
                fc.read(bb2);
                fc.read(bb3);
                fc.read(bb4);
                // The loop ends only when the fifth field hits end of file.
                if( fc.read(bb5) == -1 ) break;

                // Flip before reading values, and clear afterwards for the next read.
                bb1.flip();
                bb2.flip();
                bb3.flip();
                bb4.flip();
                bb5.flip();

                indexArr.get(i).offsetStart = bb1.getLong();
                indexArr.get(i).offsetEnd = bb2.getLong();
                indexArr.get(i).uniProb = bb3.getDouble();
                indexArr.get(i).smoothingVal = bb4.getDouble();
                indexArr.get(i).notExistSmoothingVal = bb5.getDouble();
                ++i;

                bb1.clear();
                bb2.clear();
                bb3.clear();
                bb4.clear();
                bb5.clear();
            }
            
        } catch (IOException e){
            e.printStackTrace();
        }
    }
    /**
     * 사전에 해당 단어가 있는지 여부 반환함
     * 
     * @param word 찾을 단어
     * @return 있으면 true, 없으면 false
     */
    public boolean contains(String word){
        return wordMap.get(word) != null;
    }
    /**
     * 해당 단어의 index를 반환함
     * 
     * @param word 해당 단어
     * @return 해당 단어의 index, 만일 없는 단어면 -1 반환
     */
    int getIndex(String word){
        Integer index = wordMap.get(word);
        if ( index == null ) return -1;
        return index;
    }
    /**
     * 해당 바이그램의 발생확률 가져옴
     * 계산된 값은 캐시에 저장됨
     * @param biGram 해당 바이그램
     * @return 해당 바이그램의 log 발생확률
     */
    public double getProbability(String biGram){
        
        return getProbability(biGram, 0);
        
    }
    /**
     * getProbability 실제 작업 함수 재귀호출 허용함
     * @param biGram 확률 구할 바이그램
     * @param count 재귀호출 횟수
     * @return 바이그램의 log확률
     */
    private double getProbability( String biGram, int count ){
        
        // After five retries on NullPointerException, falls back to OOV_PROB instead of recursing
        // further.
        if( count > 5 ){
            System.err.println("[WRAN] [BiGramModel.Dictionary] NullPointerException over 5 times!!");
            System.err.println("[WARN] [BiGramModel.Dictionary] Returning OOV_PROB");
            
            return OOV_PROB;
        }
        
        try{
            
            if ( biGram == null || biGram.isEmpty() ) return OOV_PROB;
            if( cacheMap != null ){ //캐시된 경우가 있으면 읽어옴
                if( cacheMap.get(biGram) != null ) return cacheMap.get(biGram);
            } else {//캐시가 없으면 새로 만듦
                cacheMap = new HashMap<>();
            }

            if( count != 0 ){
                System.err.println("[WARN] [BiGramModel.Dictionary] Retry success!!");
            }
            
            String[] tokens;
            Integer firstID;
            Integer secondID;
            
            try { //바이그램을 두 단어의 번호로 나눔
                // Splits on a single space. Fewer than two tokens gives OOV_PROB; extra tokens are
                // ignored.
                tokens = biGram.split(" ");
                firstID = wordMap.get(tokens[0]);
                secondID = wordMap.get(tokens[1]);
            } catch ( ArrayIndexOutOfBoundsException e ){
                return OOV_PROB; //아예 바이그램 형태도 아니면 OOV_PROB 반환
            }
            
            return getProbability(firstID, secondID, biGram);
            
        } catch (NullPointerException e){
            System.err.println("[WARN] [BiGramModel.Dictionary] NullPointerException while getting probability, retrying.");
            
            System.err.println("[WARN]\t[" +count+"]:: [biGram] : " + biGram + " [cacheMap] : " + (cacheMap == null) );
            System.err.println("[WARN]\t]" + e.getClass().toString());
            
            ++count;
            
            return getProbability(biGram, count);
            
        }
        
    }
    /**
     * 바이그램을 바이그램의 첫번째 단어와 두번째 단어의 number로 쪼개 계산함
     * biGram.bin에서 두번째 단어를 이진 탐색함
     * 
     * @param firstID 바이그램의 첫번째 단어
     * @param secondID 바이그램의 두번째 단어
     * @param biGram 확률 구할 바이그램
     * @return 바이그램의 log 발생확률
     */
    public double getProbability(Integer firstID, Integer secondID, String biGram){
        
        if( firstID == null || firstID == -1 ){
            return OOV_PROB;
        }
        
        BiGramIndexNode node = indexArr.get(firstID);
        
        if( node == null ) return OOV_PROB;

        // biGram.bin records are 12 bytes: an int second-word id followed by a double log value.
        // Node offsets are byte offsets, so dividing gives record indexes.
        final int unitSize = 12;
        final String fileName = "biGram.bin";
        long startOffset = node.offsetStart / unitSize;
        long endOffset = node.offsetEnd / unitSize;
        // A per-word fallback is used when it is set and not NaN; otherwise OOV_PROB.
        double result = (node.notExistSmoothingVal != 0d && ! Double.isNaN(node.notExistSmoothingVal)) ? node.notExistSmoothingVal : OOV_PROB;
        
        // An empty range means the first word has no recorded successors.
        if ( startOffset == endOffset ){
            return result;
        }

        if( secondID == null || secondID == -1 ) return result;
        
        try( 
            FileChannel fc = FileChannel.open(Paths.get(dictDir + fileName));
        ){
            
            ByteBuffer bb = ByteBuffer.allocate(Integer.BYTES);
            long middleOffset;
            int currentId;
            
            while(true){
                middleOffset = (startOffset + endOffset) / 2;
                // After the int, the channel sits on that record's double, which a match then
                // reads.
                fc.position(middleOffset * unitSize).read(bb);
                bb.flip();
                currentId = bb.getInt();
                
                // Once the range shrinks to one or zero records without a match, the fallback is
                // cached and returned.
                if( ((endOffset - startOffset) == 1L || endOffset == startOffset)
                        && (secondID != currentId) ){
                    if(biGram != null) cacheMap.put(biGram, result);
                    break;
                }

                if( secondID == currentId ){//찾으면 그것대로 발생 확률 넘겨주기
                    
                    ByteBuffer logValBytes = ByteBuffer.allocate(Double.BYTES);
                    fc.read(logValBytes);
                    logValBytes.flip();
                    result = logValBytes.getDouble();
                    // Adding in log space multiplies the stored probability by the smoothing
                    // factor.
                    if(biGram != null) cacheMap.put(biGram, result += node.smoothingVal);
                    break;
                    
                } else if( secondID > currentId ){//해당 값이 더 크면 시작 위치 변경
                    startOffset = middleOffset;
                } else {//해당 값이 더 작으면 끝 위치 변경
                    endOffset = middleOffset;
                }

                bb.clear();
                
            }
            
        } catch (IOException ex){
            ex.printStackTrace();
        }
        
        memChk();
        
        return result;
    }
    /**
     * 메모리 chk해서 캐싱치를 지움
     */
    private void memChk(){
        
        long maxMemory = Runtime.getRuntime().maxMemory();
        long totalMemory = Runtime.getRuntime().totalMemory();
        long freeMemory = Runtime.getRuntime().freeMemory();
        
        // Available memory is free plus not-yet-allocated heap. With a max of 1000 MB, 900 MB
        // total and 40 MB free, 140 < 150, so the cache is cleared.
        if( freeMemory + (maxMemory - totalMemory) < maxMemory * 0.15 ){
            
            cacheMap.clear();
            System.gc();
            
        }
        
    }
    /**
     * 객체 마무리 작업(메모리 캐시된거 다 지움)
     */
    void clear(){
        
        cacheMap.clear();
        wordMap.clear();
        indexArr.clear();
        
        System.gc();
        
    }
    
}
