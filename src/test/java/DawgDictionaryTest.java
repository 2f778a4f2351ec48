/*
 * Loads the six-word sample through every loader and checks count and membership, then checks
 * repeat counting, printed order, lookup case and prefixes, null nodes after failed loads, and a
 * file with a letter past Z.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Runs from the project root, where the sample dictionary lies
class DawgDictionaryTest {
  static final String[] WORDS = {"BAT", "BATS", "CAT", "CATS", "DOG", "DOGS"};

  /**
   * toUri gives an existing directory a trailing slash, so loadFromUrl resolves sample.jar inside
   * the working directory.
   */
  static URL rootUrl() throws IOException { return Path.of("").toAbsolutePath().toUri().toURL(); }

  static void assertSample(DawgDictionary dict) {
    // An exact count means the sample holds these six words and no others.
    assertEquals(WORDS.length, dict.countWords());
    for (String word : WORDS) assertTrue(dict.containsWord(word), word);
  }

  @Test
  void loadFromZip() {
    DawgDictionary dict = new DawgDictionary();
    dict.loadFromZip("sample");
    assertSample(dict);
  }

  @Test
  void loadFromJar() {
    DawgDictionary dict = new DawgDictionary();
    dict.loadFromJar("sample");
    assertSample(dict);
  }

  @Test
  void loadFromFile() {
    DawgDictionary dict = new DawgDictionary();
    dict.loadFromFile("sample");
    assertSample(dict);
  }

  @Test
  void loadFromUrl() throws IOException {
    DawgDictionary dict = new DawgDictionary();
    dict.loadFromUrl(rootUrl(), "sample");
    assertSample(dict);
  }

  @Test
  void countWordsTwiceGivesTheSameCount() {
    DawgDictionary dict = new DawgDictionary();
    dict.loadFromZip("sample");
    // A second count must not differ from the first.
    assertEquals(dict.countWords(), dict.countWords());
  }

  @Test
  void printWordsInOrder() {
    DawgDictionary dict = new DawgDictionary();
    dict.loadFromZip("sample");
    PrintStream out = System.out;
    ByteArrayOutputStream captured = new ByteArrayOutputStream();
    // Autoflush, plus restoring System.out in finally, keeps later output uncaptured even if
    // printWords throws.
    System.setOut(new PrintStream(captured, true));
    try {
      dict.printWords("", 0);
    } finally {
      System.setOut(out);
    }
    // Expects one word per line in the array's sorted order, with a trailing separator.
    assertEquals(String.join(System.lineSeparator(), WORDS) + System.lineSeparator(), captured.toString());
  }

  @Test
  void containsWord() {
    DawgDictionary dict = new DawgDictionary();
    dict.loadFromZip("sample");
    assertTrue(dict.containsWord("cats"));
    // DO is only a prefix of DOG and DOGS, and COW shares just its first letter with CAT and CATS.
    assertFalse(dict.containsWord("DO"));
    assertFalse(dict.containsWord("COW"));
    assertFalse(dict.containsWord(""));
  }

  @Test
  void missingFileLeavesNodesNull() throws IOException {
    DawgDictionary dict = new DawgDictionary();
    dict.loadFromZip("missing");
    // All four loaders reuse one instance, and each failed load must leave nodes null.
    assertNull(dict.nodes);
    dict.loadFromJar("missing");
    assertNull(dict.nodes);
    dict.loadFromFile("missing");
    assertNull(dict.nodes);
    dict.loadFromUrl(rootUrl(), "missing");
    assertNull(dict.nodes);
  }

  @Test
  void loadFromFileStopsAtALetterPastZ(@TempDir Path dir) throws IOException {
    // 'A' with no child, then offset 26, one past 'Z'
    Files.write(dir.resolve("bad.dawg"), new byte[] {0, 0, 0, 0, 26, 0, 0, 0, 0, 0, 0, 0});
    DawgDictionary dict = new DawgDictionary();
    dict.loadFromFile(dir.resolve("bad").toString());
    // The valid 'A' record is kept at index 1, while the record past Z leaves index 2 empty.
    assertNotNull(dict.nodes[1]);
    assertNull(dict.nodes[2]);
  }
}
