/*
 * Holds one word's frequency in a target (sub) corpus and a reference corpus, and derives
 * percentages and two keyness measures from them. The measures are log-likelihood and
 * Yates-corrected chi-square, each with an upper-tail p-value from a chi-square distribution with
 * one degree of freedom. Callers set both frequencies first and then call calculateKeyness with
 * the corpus totals. Until then the keyness strings are null and the percentages are 0. Results
 * are kept as strings so the table can show "∞" and sort them with KeynessComparator. The getters
 * choose a measure by log_likelihoodIndex or chi_squareIndex.
 */
package SYLEVAN.LeftTabbedPane.Keyness;

import java.util.Locale;

import org.apache.commons.math3.distribution.ChiSquaredDistribution;

/**
 * その単語結果のキーネスデータを保持するためのクラスです。
 */
public class KeynessData {

    private final String word;
    
    private int subCorpusTermFreq;
    private double subCorpusTermPercent;
    private int refCorpusTermFreq;
    private double refCorpusTermPercent;
    
    private String log_likelihood;
    private String log_likelihood_p_value;
    private String chi_square;
    private String chi_square_p_value;
    
    private double subExpectedValue;
    private double refExpectedValue;
    private double subLogLikelihood;
    private double refLogLikelihood;
    
    /**
     * Starts true and is changed only by calculateChiSquare. It is true when sub_freq/sub_total is
     * at least ref_freq/ref_total.
     */
    private boolean isPositiveKeyness;
    
    private int totalOfSub;
    private int totalOfRef;
    
    public static final int log_likelihoodIndex = 0;
    public static final int chi_squareIndex = 1;

    /**
     * wordで指定された単語のキーネスデータを生成します。
     * @param word 
     */
    public KeynessData(String word){
        this.word = word;
        log_likelihood = null;
        log_likelihood_p_value = null;
        chi_square = null;
        chi_square_p_value = null;
        isPositiveKeyness = true;
    }

    public void setSubCorpusFreq(int termFreq){
        subCorpusTermFreq = termFreq;
    }

    public void setRefCorpusFreq(int termFreq){
        refCorpusTermFreq = termFreq;
    }
    
    /**
     * A zero total leaves the percentage unchanged, which is 0 on a fresh object.
     */
    private void setSubCorpusPercent(){
        if(totalOfSub == 0)return;
        // Example: 30 occurrences in 1200 words gives 30*100/1200 = 2.5.
        subCorpusTermPercent = (double)subCorpusTermFreq * 100 / totalOfSub;
    }
    
    private void setRefCorpusPercent(){
        if(totalOfRef == 0)return;
        refCorpusTermPercent = (double)refCorpusTermFreq * 100 / totalOfRef;        
    }

    public String getWord(){
        return word;
    }
    
    public int getSubCorpusFreq(){
        return subCorpusTermFreq;
    }

    public double getSubCorpusPercent(){
        return subCorpusTermPercent;
    }

    public int getRefCorpusFreq(){
        return refCorpusTermFreq;
    }

    public double getRefCorpusPercent(){
        return refCorpusTermPercent;
    }

    public String getKeyness(int kindOfKeyness){
        // Any value other than log_likelihoodIndex selects chi-square.
        return kindOfKeyness == log_likelihoodIndex ? log_likelihood : chi_square;    
    }

    public String getP_Value(int kindOfKeyness){
        return kindOfKeyness == log_likelihoodIndex ? log_likelihood_p_value : chi_square_p_value;            
    }
    
    public boolean isPositiveKeyness(){
        return isPositiveKeyness;
    }

    /**
     * 標的コーパスの総語数と参照コーパスの総語数から対数尤度とカイ二乗値を算出します。
     * @param subTermTotal
     * @param refTermTotal
     */
    public void calculateKeyness(int subTermTotal, int refTermTotal) {
        // The totals are stored first because the percentage setters and both calculations read
        // them from the fields.
        totalOfSub = subTermTotal;
        totalOfRef = refTermTotal;
        
        setSubCorpusPercent();
        setRefCorpusPercent();
        calculateLogLikelihood();
        calculateChiSquare();
    }
    
    /**
     * Upper tail of a chi-square distribution with one degree of freedom. For example, x = 3.841
     * gives about 0.05.
     */
    private double pValueOf(double x) throws Exception {
        
        ChiSquaredDistribution cqd = new ChiSquaredDistribution(1);
        
        return 1 - cqd.cumulativeProbability(x);
    }

    private void calculateLogLikelihood() {

        // 期待値%
        double temp = (double) (subCorpusTermFreq + refCorpusTermFreq) / (totalOfSub + totalOfRef);

        // 各期待値
        subExpectedValue = totalOfSub * temp;
        refExpectedValue = totalOfRef * temp;

        // A zero frequency contributes 0, since the term 0*ln 0 is taken as 0.
        if(subCorpusTermFreq == 0){
            subLogLikelihood = 0.0;
        }else{
            // Natural logarithms, as the chi-square distribution of pValueOf expects.
            subLogLikelihood = subCorpusTermFreq * (Math.log(subCorpusTermFreq) - Math.log(subExpectedValue));
        }
        
        if(refCorpusTermFreq == 0){
            refLogLikelihood = 0.0;
        }else{
            // Continuing the example: 30*ln(30/20) = 12.164 and 10*ln(10/20) = -6.931, so dllh =
            // 2*5.233 = 10.465.
            refLogLikelihood = refCorpusTermFreq * (Math.log(refCorpusTermFreq) - Math.log(refExpectedValue));
        }

        // 対数尤度の計算
        double dllh = 2 * (subLogLikelihood + refLogLikelihood);
        // Stored as 12-decimal strings with a dot in every locale; KeynessComparator parses them
        // back to numbers for sorting.
        log_likelihood = String.format(Locale.ROOT, "%.12f",dllh);
        // If the p-value computation throws, the p-value is stored as zero.
        try{
            log_likelihood_p_value = String.format(Locale.ROOT, "%.12f", pValueOf(dllh));
        }catch(Exception e){
            log_likelihood_p_value = String.format(Locale.ROOT, "%.12f", 0.0d);
        }        
    }
    
    private void calculateChiSquare(){
        
        int totalTermBoundCount = totalOfRef + totalOfSub;
        int totalTermFreqCount = subCorpusTermFreq + refCorpusTermFreq;

        // If the word never occurs, or makes up every word of both corpora, the method returns
        // here with "∞", isPositiveKeyness left true and the p-value of an infinite chi-square.
        if(totalTermFreqCount == 0 || totalTermFreqCount == totalTermBoundCount){
            chi_square = KeynessComparator.positive_infinite;
            chi_square_p_value = String.format(Locale.ROOT, "%.12f", 0.0d);
            return;
        }
        
        // This is a*(C-c) - c*(A-a), where a and c are the word frequencies and A and C the
        // totals. It is non-negative exactly when a/A >= c/C. Example: 30*990 - 10*970 = 20000,
        // which is positive.
        double notAbsKeyness = (double)subCorpusTermFreq * (double)(totalOfRef-refCorpusTermFreq) - 
                                      (double)refCorpusTermFreq * (double)(totalOfSub-subCorpusTermFreq);

        isPositiveKeyness = notAbsKeyness >= 0.0d ;

        // Yates-corrected 2x2 chi-square, N(|ad-bc| - N/2)^2 divided by the product of the
        // marginal totals. Example: 2000*(20000-1000)^2 = 7.22e11 over 40*1960*1000*1000 = 7.84e10
        // gives 9.209.
        double numerator = (double)totalTermBoundCount * Math.pow((Math.abs(notAbsKeyness) - ((double)totalTermBoundCount / 2)), 2);
        double denominator = (double)totalTermFreqCount * (totalTermBoundCount - totalTermFreqCount) * totalOfRef * totalOfSub;
        double dchis;

        // Past the earlier guard, the denominator is 0 only when one corpus total is 0. dchis
        // keeps a double infinity so the p-value can still be computed.
        if(denominator == 0){
            if(numerator >= 0){
                dchis = Double.POSITIVE_INFINITY;
                chi_square = KeynessComparator.positive_infinite;
            } else {
                dchis = Double.NEGATIVE_INFINITY;
                chi_square = KeynessComparator.negative_infinite;
            }
        } else {
            dchis = numerator / denominator;
            chi_square = String.format(Locale.ROOT, "%.12f",dchis);
        }
        
        try{
            chi_square_p_value = String.format(Locale.ROOT, "%.12f", pValueOf(dchis));
        }catch(Exception e){
            chi_square_p_value = String.format(Locale.ROOT, "%.12f", 0.0d);
        }        
        
    }
}
