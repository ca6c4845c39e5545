/*
 * Loads a table of script entries from config stream 1, hands the parsed blocks to a new FrameSet,
 * then steps that interpreter once per update call while running is true, telling the MenuScreen
 * when the script reaches its end. load must run before setIndex, because the interpreter is only
 * created there.
 */
package unnamed;

import java.io.DataInputStream;
import game.MenuScreen;

public final class StreamLoader {

  private FrameSet interpreter;
  private MenuScreen screen;
  private Config config;
  
  public boolean running = false;
  
  private int currentIndex = -1;
  private int scriptEntryCount;
  private int codeLength;
  private short[] offsets;
  private byte[] scriptOpcodes;
  private byte[] scriptOperandTypes;
  private byte[] scriptOperands;

  public StreamLoader(MenuScreen engine, Config cfg) {
    this.screen = engine;
    this.interpreter = null;
    
    this.config = cfg;
  }

  /**
   * Stores the index and makes the interpreter jump to that entry.
   */
  public final void setIndex(int idx) {
    this.currentIndex = idx; 
    this.interpreter.jumpToEntry(idx);
  }

  public final int getIndex() {
    return this.currentIndex;
  }

  /**
   * Runs one interpreter step per call and calls endScript each time the step leaves atEnd set.
   */
  public final void update() {
    if(this.interpreter != null && this.running) {
      this.interpreter.run();

      if(this.interpreter.atEnd) {
        this.screen.endScript();
      }
    }
  }

  public final void load(int data) {
    DataInputStream in = null;
    
    
    // If the stream cannot be opened, the method returns and the previous interpreter and tables
    // stay in place.
    try {
      in = this.config.openStreamAt(1);
    } catch(Exception e) { return; }
    
    try {
      this.scriptEntryCount = in.readUnsignedShort();

      // There are count + 1 offsets: with 3 entries, offsets[3] holds the total code length.
      this.offsets = new short[this.scriptEntryCount + 1];
      
      for(int i = 0; i <= this.scriptEntryCount; i++) {
        this.offsets[i] = in.readShort();
      }

      this.codeLength = this.offsets[this.scriptEntryCount];

      // The first block has one extra byte beyond codeLength, and reading it consumes that byte
      // from the stream before the other blocks.
      this.scriptOpcodes = new byte[this.codeLength + 1];
      this.scriptOperandTypes = new byte[this.codeLength];
      this.scriptOperands = new byte[this.codeLength];

      in.readFully(this.scriptOpcodes);
      in.readFully(this.scriptOperandTypes);
      in.readFully(this.scriptOperands);
    } catch(Exception e) {}
    
    // Read errors are swallowed, so the stream is still closed and an interpreter is built from
    // whatever was read.
    this.config.closeStream();
    
    this.interpreter = new FrameSet(this.screen);
    this.interpreter.load(this.scriptEntryCount, this.offsets, this.scriptOpcodes, this.scriptOperandTypes, this.scriptOperands);
  }
  
}
