package SYLEVAN;

import java.util.Arrays;
import java.util.List;

/**
 * The Class CoOccurrenceScoreCalculator.
 */
public class CoOccurrenceScoreCalculator {

    /**
     * Calculate scores for a bigram item.
     *
     * @param N       the search space (in this case, bigram type count)
     * @param cw1     collocation count of w1, e.g. c(W1,W2*) + c(W1,!W2*)
     * @param cw2     collocation count of w2, e.g. c(W2 , W1*) + c(W2,!W2*)
     * @param coCount co-occurrence count of this bigram, e.g. c(W1,W2)
     * @return the calculated Scores object.
     */
    public static Scores calculate(final int N, final int cw1, final int cw2, final int coCount) {
        // These fill the 2x2 table: for N=100, cw1=10, cw2=20 and coCount=5, onlyw1=5, onlyw2=15
        // and nw1w2=75.
        final int onlyw1 = cw1 - coCount;
        final int onlyw2 = cw2 - coCount;
        final int nw1w2 = N - coCount - onlyw1 - onlyw2;

        // Expected cell counts under independence; with the numbers above, E1 = 10*20/100 = 2.0.
        final double E1 = 1.0 * cw1 / N * cw2;
        final double E2 = 1.0 * cw1 / N * (N - cw2);
        final double E3 = 1.0 * cw2 / N * (N - cw1);
        final double E4 = 1.0 * (N - cw1) / N * (N - cw2);

        // With no co-occurrence this divides by zero and gives negative infinity (NaN if E1 is 0).
        final double t_score = (coCount - E1) / Math.sqrt(coCount);
        final double dice_coefficient = 2.0 * coCount / (cw1 + cw2);
        // Adding 0.5 to every cell keeps an empty cell from producing log of zero or division by
        // zero.
        final double odds_ratio = Math.log10((coCount + 0.5) * (nw1w2 + 0.5) / ((
                onlyw1 + 0.5) * (onlyw2 + 0.5)));

        double log_likeli;
        double MI;
        double MI3;
        double simple_ll;
        final double z_score;
        // With no co-occurrence the log ratios are undefined, so these scores become negative
        // infinity. simple_ll then reduces to 2*E1.
        if (coCount == 0) {
            z_score = MI = MI3 = Double.NEGATIVE_INFINITY;
            simple_ll = 2.0 * E1;
        } else {
            z_score = (coCount - E1) / Math.sqrt(E1);
            // Base-2 log gives bits; with the numbers above, log2(5/2) is about 1.32.
            MI = Math.log(coCount / E1) / Math.log(2);
            MI3 = Math.log(Math.pow(coCount, 3) / E1) / Math.log(2);
            simple_ll = 2.0 * (aTimesLog10OfADivideB(coCount, E1) - (coCount - E1));
        }

        final double chi_squared;
        // If either word fills the whole space, N - cw1 or N - cw2 is 0 and the chi-squared
        // denominator would be zero.
        if (cw1 != N && cw2 != N) {
            // products are taken in double to avoid int overflow
            chi_squared = N * Math.pow(Math.abs(1.0 * coCount * nw1w2 - 1.0 * onlyw1 * onlyw2) - N * 0.5, 2) / (1.0 * cw1 * (N - cw1) * cw2 * (N - cw2));
            // This uses log10 rather than the natural log, summed over all four cells.
            log_likeli = 2.0 * (aTimesLog10OfADivideB(coCount, E1) + aTimesLog10OfADivideB(onlyw1, E2) + aTimesLog10OfADivideB(
                    onlyw2, E3) + aTimesLog10OfADivideB(nw1w2, E4));
        } else {
            chi_squared = log_likeli = Double.POSITIVE_INFINITY;
        }

        return new Scores(z_score, t_score, MI, MI3, chi_squared, simple_ll, dice_coefficient, odds_ratio, log_likeli);
    }

    /**
     * Calculate to List.
     *
     * @param N       the n
     * @param cw1     the cw1
     * @param cw2     the cw2
     * @param coCount the co count
     * @return the list< double>
     */
    public static List<Double> calculateToList(final int N, final int cw1, final int cw2, final int coCount) {
        final Scores scores = calculate(N, cw1, cw2, coCount);
        // The list order matches the Scores constructor, and callers reading by index rely on it.
        return Arrays.asList(scores.zScore, scores.tScore, scores.MI, scores.MI3, scores.chiSquare, scores.simpleLL,
                scores.diceCoefficient, scores.oddsRatio, scores.logLikelihood);
    }

    /**
     * Returns a*log10(a/b), with a=0 taken as 0 so that empty cells add nothing.
     */
    private static double aTimesLog10OfADivideB(final double a, final double b) {
        if (a == 0) {
            return 0;
        } // TODO: is this really OK?
        return a * Math.log10(a / b);
    }

    /**
     * The Class Scores.
     */
    public static class Scores {

        /**
         * The z score.
         */
        public double zScore;

        /**
         * The t score.
         */
        public double tScore;

        /**
         * The MI.
         */
        public double MI;

        /**
         * The M i 3.
         */
        public double MI3;

        /**
         * The chi square.
         */
        public double chiSquare;

        /**
         * The simple LL.
         */
        public double simpleLL;

        /**
         * The dice coefficient.
         */
        public double diceCoefficient;

        /**
         * The odds ratio.
         */
        public double oddsRatio;

        /**
         * The log likelihood.
         */
        public double logLikelihood;

        /**
         * Instantiates a new scores.
         *
         * @param z_score          the z score
         * @param t_score          the t score
         * @param MI               the MI
         * @param MI3              the m i 3
         * @param chi_squared      the chi squared
         * @param simple_ll        the simple ll
         * @param dice_coefficient the dice coefficient
         * @param odds_ratio       the odds ratio
         * @param log_likeli       the log likeli
         */
        public Scores(final double z_score, final double t_score, final double MI, final double MI3, final double chi_squared, final double simple_ll,
                final double dice_coefficient, final double odds_ratio, final double log_likeli) {
            zScore = z_score;
            tScore = t_score;
            this.MI = MI;
            this.MI3 = MI3;
            chiSquare = chi_squared;
            simpleLL = simple_ll;
            diceCoefficient = dice_coefficient;
            oddsRatio = odds_ratio;
            logLikelihood = log_likeli;
        }
    }
}
