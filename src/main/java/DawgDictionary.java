/*
 * Loads a packed directed acyclic word graph into an array of nodes and answers word queries over
 * it. Each loader fills the shared nodes array from a zip entry, a jar entry, a jar URL or a plain
 * file, decoding each record into a flags byte and a child index; on an I/O error it prints the
 * error and sets nodes to null. The queries walk that array: node 0 starts the root sibling list,
 * siblings sit at consecutive indexes until one carries the last-sibling flag, and a child of 0
 * means no children. A loader must succeed before countWords, printWords or containsWord are
 * called.
 */
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class DawgDictionary {
  /**
   * Running total shared by every recursive countWordsFrom call; countWords resets it before each
   * count.
   */
  private long wordCount = 0;
  public DawgNode[] nodes = null; 

  DawgDictionary() { nodes = null; } 
  
  // Loads Dawg from ZipFile resource (4 bytes / node)
  public void loadFromZip(String name) {
    try (ZipFile jz = new ZipFile(name + ".zip")) {
      ZipEntry dawgEntry = jz.getEntry(name + ".dawg");
      InputStream dawgStream = jz.getInputStream(dawgEntry);
      BufferedInputStream dawg = new BufferedInputStream(dawgStream);
     
      // Each record is 4 bytes, so the entry size divided by 4 gives the node count.
      long entries = dawgEntry.getSize() / 4;
      nodes = new DawgNode[(int)entries];

      byte[] buffer = new byte[4];
      long[] bytes = new long[4];
      long child;

      for (int i = 0; i < entries; i++) {
        dawg.read(buffer);

        // Masking with 0xff turns the signed bytes into 0..255 before the arithmetic below.
        bytes[0] = buffer[0] & 0xff;
        bytes[1] = buffer[1] & 0xff;
        bytes[2] = buffer[2] & 0xff;
        bytes[3] = buffer[3] & 0xff;

        // Bytes 1 to 3 form a big-endian 24-bit child index, e.g. 0x00 0x01 0x02 gives 1*256+2 =
        // 258.
        child = bytes[1] * 256 + bytes[2];
        child = child * 256 + bytes[3];

        nodes[i] = new DawgNode(buffer[0], child);
      }
    } catch (IOException e) {
      System.err.println(e.toString());
      nodes = null;
    }
  }

  // Loads Dawg from a jar file on disk (packed 3 bytes / node)
  public void loadFromJar(String name) {
    try (ZipFile jz = new ZipFile(name + ".jar")) {
      ZipEntry dawgEntry = jz.getEntry(name + ".dawg");
      InputStream dawgStream = jz.getInputStream(dawgEntry);
      BufferedInputStream dawg = new BufferedInputStream(dawgStream);
      long entries = dawgEntry.getSize() / 3;
      nodes = new DawgNode[(int)entries];

      byte[] buffer = new byte[3]; 
      long[] bytes = new long[4];
      long child; 

      for (int i = 0; i < entries; i++) { 
        dawg.read(buffer);

        // Three-byte packing keeps the terminal and last-sibling bits (0xC0), moves the 5-bit
        // letter from bits 1-5 down to bits 0-4, and uses bit 0 as the top bit of a 17-bit child
        // index.
        bytes[0] = (buffer[0] & 0xC0) + ((buffer[0] & 0x3E) >> 1);
        bytes[1] = buffer[0] & 0x01;
        bytes[2] = buffer[1] & 0xff;
        bytes[3] = buffer[2] & 0xff;

        // Example: bytes 0xC5 0x01 0x00 give flags 0xC2 (letter 'C', terminal, last sibling) and
        // child (1*256+1)*256+0 = 65792.
        child = bytes[1] * 256 + bytes[2];
        child = child * 256 + bytes[3];

        nodes[i] = new DawgNode((byte)bytes[0], child);
      }
    } catch (IOException e) {
      System.err.println(e.toString());
      nodes = null;
    }
  }

  // Loads Dawg from a plain file (full 4 bytes / node, fixed node count)
  public void loadFromFile(String name) {
    try (FileInputStream dawg = new FileInputStream(name + ".dawg")) {
      // The node count is fixed here rather than taken from the file size.
      long entries = 99685;
      nodes = new DawgNode[(int)entries];

      byte[] buffer = new byte[4]; 
      long[] bytes = new long[4];
      long child; 

      for (int i = 0; i < entries; i++) { 
        dawg.read(buffer);

        bytes[0] = buffer[0] & 0xff;
        bytes[1] = buffer[1] & 0xff;
        bytes[2] = buffer[2] & 0xff;
        bytes[3] = buffer[3] & 0xff;

        child = bytes[1] * 256 + bytes[2];
        child = child * 256 + bytes[3];

        nodes[i] = new DawgNode(buffer[0], child);

        // Stops loading at the first node whose letter falls outside A-Z, leaving the remaining
        // entries null.
        if (nodes[i].letter() < 'A' || nodes[i].letter() > 'Z') {
          System.err.println("Corrupted " + i);
          return;
        }

      }
    } catch (IOException e) {
      System.err.println(e.toString());
      nodes = null;
    }
  }

  // Loads Dawg from a jar at the given Url (packed 3 bytes / node)
  public void loadFromUrl(URL url, String name) {
    try {
      // Builds a jar: URL of the form base + name + ".jar!/" so the jar's entries can be read
      // through JarURLConnection.
      JarURLConnection juConn =  (JarURLConnection)(new URL("jar:" + url + name + ".jar!/")).openConnection();
      JarFile jz = juConn.getJarFile();
      ZipEntry dawgEntry = jz.getEntry(name + ".dawg");
      InputStream dawgStream = jz.getInputStream(dawgEntry);
      BufferedInputStream dawg = new BufferedInputStream(dawgStream);
      long entries = dawgEntry.getSize() / 3;
      nodes = new DawgNode[(int)entries];

      byte[] buffer = new byte[3]; 
      long[] bytes = new long[4];
      long child; 

      for (int i = 0; i < entries; i++) { 
        dawg.read(buffer);

        bytes[0] = (buffer[0] & 0xC0) + ((buffer[0] & 0x3E) >> 1);
        bytes[1] = buffer[0] & 0x01;
        bytes[2] = buffer[1] & 0xff;
        bytes[3] = buffer[2] & 0xff;

        child = bytes[1] * 256 + bytes[2];
        child = child * 256 + bytes[3];

        nodes[i] = new DawgNode((byte)bytes[0], child);
      }
    } catch (IOException e) {
      System.err.println(e.toString());
      nodes = null;
    }
  }

  public long countWords() { 
    wordCount = 0; 
    return countWordsFrom(0); 
  }
  
  /**
   * Scans the sibling run starting at startNode, counting terminal nodes and descending into each
   * child list, until a node with the last-sibling flag has been handled.
   */
  private long countWordsFrom(long startNode) {
    long index = startNode;
    do {
      if (nodes[(int)index].isTerminal()) wordCount++;
      // The recursive result is ignored because the count accumulates in wordCount.
      if (nodes[(int)index].child != 0) countWordsFrom(nodes[(int)index].child);
    } while (!nodes[(int)index++].isLastSibling());

    return wordCount;
  }
  
  public void printWords(String prefix, long startNode) {
    long index = startNode;
    do {
      if (nodes[(int)index].isTerminal()) System.out.println(prefix + nodes[(int)index].letter());
      // The prefix grows by one letter per level, so each terminal node prints the full path from
      // the root.
      if (nodes[(int)index].child != 0) printWords(prefix + nodes[(int)index].letter(), nodes[(int)index].child);
    } while (!nodes[(int)index++].isLastSibling());
  }

  /**
   * Finds the sibling matching the first character; an empty word yields false.
   */
  private boolean hasWordFrom(String word, long startNode) {
    long index = startNode;
    if (word.length() > 0) {
      do {
        if (nodes[(int)index].letter() == word.charAt(0)) {
          if (nodes[(int)index].isTerminal() && word.length() == 1) return true;
          // Returns the child search's result without scanning further siblings, so a word is
          // found only through the first sibling with that letter.
          if (nodes[(int)index].child != 0) return hasWordFrom(word.substring(1), nodes[(int)index].child);
        }
      } while (!nodes[(int)index++].isLastSibling());
    }
    return false;
  }
  
  /**
   * Uppercases because stored letters are 'A' onward.
   */
  public boolean containsWord(String word) { return hasWordFrom(word.toUpperCase(), 0); }

  class DawgNode {
    byte flags;
    long child;

    DawgNode(byte flags, long child) {
      this.flags = flags;
      this.child = child;   
    } 

    /**
     * Bits 0-5 hold the letter offset from 'A', bit 6 marks the last sibling and bit 7 marks the
     * end of a word.
     */
    public char letter() { return (char)((flags & 0x3f) + 'A'); }
    public boolean isTerminal() { return (flags & 0x80) != 0; }
    public boolean isLastSibling() { return (flags & 0x40) != 0; }
  }
}
