/*
 * Holds one entry of a bigram index: the byte range [offsetStart, offsetEnd) of its record data, a
 * unigram probability and two bigram smoothing values, with -1 marking an unset range.
 */
package SYLEVAN.BiGramModel;

/**
 * Bigram 結構中 NGramIndex 結構中的一個節點
 *
 */
public class BiGramIndexNode {
  long   offsetStart;       // 此結點記錄資料的起始byte
  long   offsetEnd;         // 此結點記錄資料的終點byte（不包含）

  double uniProb;           // unigram機率
  double smoothingVal;      // bigram的smoothing值
  double notExistSmoothingVal; // bigram的smoothing值 用作資料不存在時的機率

  public BiGramIndexNode() {
    offsetStart          = -1;
    offsetEnd            = -1;
    uniProb              = 0;
    smoothingVal         = 0;
    notExistSmoothingVal = 0;
  }

  public int size() {
    return 8 + 8 + 8 + 8;
  }


}
