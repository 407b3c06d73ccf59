/*
 * Command-line entry that builds a BiGramModel, reads one directory path from standard input and
 * segments every file in it, printing the time before and after.
 */
package SYLEVAN.BiGramModel;

import java.sql.Timestamp;
import java.util.Scanner;

public class BiGramTest {
    public static void main(String[] args){
        Scanner scanner = new Scanner(System.in);
        System.out.println(new Timestamp(System.currentTimeMillis()).toLocalDateTime());
        System.out.println("== BiGramModel ==");
        System.out.println("Initializing Dictionary...");
        BiGramModel biGramModel = new BiGramModel();
        System.out.println("Dictionary Created.\n");
        System.out.print("Input dir: ");
        // Results go to the out/ subfolder of the given directory.
        biGramModel.generate(scanner.nextLine());
        scanner.close();
        System.out.println("Finish.");
        System.out.println(new Timestamp(System.currentTimeMillis()).toLocalDateTime());
    }
}
