/*
 * Loads a dictionary from the chosen source and exits with status 1 if no nodes were loaded. It
 * then prints the word count, followed by either every word or a yes/no answer for each extra
 * argument.
 */
import java.net.MalformedURLException;
import java.net.URL;

// Usage: java -cp target/classes DawgExample SOURCE NAME [WORD ...]
// SOURCE is zip, jar or file, or else a base URL ending in '/' where NAME.jar lies.
class DawgExample {
  public static void main(String[] args) throws MalformedURLException {
    DawgDictionary dict = new DawgDictionary();
    if (args[0].equals("zip")) dict.loadFromZip(args[1]);
    else if (args[0].equals("jar")) dict.loadFromJar(args[1]);
    else if (args[0].equals("file")) dict.loadFromFile(args[1]);
    else dict.loadFromUrl(new URL(args[0]), args[1]);

    // The loader has already printed why it failed
    if (dict.nodes == null) System.exit(1);

    System.out.println(dict.countWords() + " words");
    // With no words to check, lists the whole dictionary instead.
    if (args.length == 2) dict.printWords("", 0);
    for (int i = 2; i < args.length; i++) {
      System.out.println(args[i] + ": " + (dict.containsWord(args[i]) ? "yes" : "no"));
    }
  }
}
