import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.management.UnixOperatingSystemMXBean;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Runs from the project root, where the sample dictionary lies
class DawgDictionaryTest {
  static final String[] WORDS = {"BAT", "BATS", "CAT", "CATS", "DOG", "DOGS"};

  static URL rootUrl() throws IOException { return Path.of("").toAbsolutePath().toUri().toURL(); }

  static long openFiles() {
    return ((UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getOpenFileDescriptorCount();
  }

  static void assertSample(DawgDictionary dict) {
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
    assertEquals(dict.countWords(), dict.countWords());
  }

  @Test
  void printWordsInOrder() {
    DawgDictionary dict = new DawgDictionary();
    dict.loadFromZip("sample");
    PrintStream out = System.out;
    ByteArrayOutputStream captured = new ByteArrayOutputStream();
    System.setOut(new PrintStream(captured, true));
    try {
      dict.printWords("", 0);
    } finally {
      System.setOut(out);
    }
    assertEquals(String.join(System.lineSeparator(), WORDS) + System.lineSeparator(), captured.toString());
  }

  @Test
  void containsWord() {
    DawgDictionary dict = new DawgDictionary();
    dict.loadFromZip("sample");
    assertTrue(dict.containsWord("cats"));
    assertFalse(dict.containsWord("DO"));
    assertFalse(dict.containsWord("COW"));
    assertFalse(dict.containsWord(""));
  }

  @Test
  void missingFileLeavesNodesNull() throws IOException {
    // Each failed load follows a good one, whose dictionary it must drop
    DawgDictionary dict = new DawgDictionary();
    dict.loadFromZip("sample");
    dict.loadFromZip("missing");
    assertNull(dict.nodes);
    dict.loadFromZip("sample");
    dict.loadFromJar("missing");
    assertNull(dict.nodes);
    dict.loadFromZip("sample");
    dict.loadFromFile("missing");
    assertNull(dict.nodes);
    dict.loadFromZip("sample");
    dict.loadFromUrl(rootUrl(), "missing");
    assertNull(dict.nodes);
  }

  @Test
  void loadersCloseTheirFiles(@TempDir Path dir) throws IOException {
    // New files of one node, so that no other test's open file is shared with these. The entries
    // are named as the loaders ask, with the folder.
    String name = dir.resolve("one").toString();
    for (String type : new String[] {".zip", ".jar"}) {
      try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(Path.of(name + type)))) {
        out.putNextEntry(new ZipEntry(name + ".dawg"));
        out.write(new byte[type.equals(".zip") ? 4 : 3]);
      }
    }
    Files.write(Path.of(name + ".dawg"), new byte[4]);
    long open = openFiles();
    DawgDictionary dict = new DawgDictionary();
    dict.loadFromZip(name);
    dict.loadFromJar(name);
    dict.loadFromFile(name);
    assertEquals(open, openFiles());
  }

  @Test
  void loadFromFileStopsAtALetterPastZ(@TempDir Path dir) throws IOException {
    // 'A' with no child, then offset 26, one past 'Z'
    Files.write(dir.resolve("bad.dawg"), new byte[] {0, 0, 0, 0, 26, 0, 0, 0, 0, 0, 0, 0});
    DawgDictionary dict = new DawgDictionary();
    dict.loadFromFile(dir.resolve("bad").toString());
    assertNotNull(dict.nodes[1]);
    assertNull(dict.nodes[2]);
  }
}
