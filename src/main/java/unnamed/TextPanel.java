/*
 * Holds a block of text as an array of lines and draws it in three ways that share the same scroll
 * and reveal fields. drawLines shows a window of height/18 rows with a scrollbar and moves topLine
 * on up and down keys. init followed by repeated advanceScroll calls slides all lines upward
 * through a fixed clip. drawStatus shows pageSize rows and reveals their characters over frames,
 * while handleKey completes a page or turns it. Text arrives through setText or load, and wrapText
 * can break it again by pixel width.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public final class TextPanel {

  private int clipHeight;
  private int clipWidth;
  private int clipY;
  private int clipX;
  private String[] lines;
  private int scrollbarWidth;
  public int lineCount;                

  
  /**
   * Horizontal offset added to the caller's x to place the scrollbar; wrapText sets it from its
   * wrap width.
   */
  private int originX;               
  
  /**
   * View height in pixels; the drawing modes divide it by 18 to get the visible rows, and init
   * sets it to 20 pixels per line.
   */
  private int height;                  

  
  /**
   * Index of the first line drawn in every mode.
   */
  private int topLine;           


  
  private int colorA;                     

  
  private int colorB;                   

  
  /**
   * Rows per page in typewriter mode, kept between 0 and height/18.
   */
  private int pageSize;      

  
  /**
   * Line the typewriter is revealing; lines before it within the page are drawn in full.
   */
  private int revealLine;      

  
  /**
   * Characters of revealLine drawn so far.
   */
  private int revealedChars;                                                                                                            

  
  /**
   * Calls to paintLines counted since the last revealed character.
   */
  private int tickCount;                             

  
  private int tickLimit;   

  /**
   * Pixels the text has moved up in advanceScroll mode.
   */
  private int scrollPixels = 0;
  
  /**
   * 0 means the next toggleColor call selects colorA, 1 means it selects colorB.
   */
  private int colorToggle = 0;
  
  /**
   * Shared by wrap, created on demand there and set to null at the end of each call.
   */
  private static Vector wrapBuffer = null;

  /**
   * Replaces the text with one line and restarts scrolling and typing from the top.
   */
  public final void setText(String text) {
    this.lineCount = 1;
    this.lines = new String[this.lineCount];
    
    this.lines[0] = text;

    this.topLine = 0;
    this.revealLine = 0;
    
    this.revealedChars = 0;
    this.tickCount = 0;
  }

  
  public final void load(DataInputStream stream) {
    
    this.topLine = 0;
    this.revealLine = 0;
    this.revealedChars = 0;
    this.tickCount = 0;
    try {
      int length = 0;
      this.lineCount = stream.readUnsignedShort(); 
      
      // cumulative start offsets of each line in the text block
      short[] offsets = new short[this.lineCount + 1];
      
      for(int i = 1; i <= this.lineCount; i++) {
        offsets[i] = (short)(offsets[i - 1] + stream.readUnsignedByte());
      }
  
      
      byte[] buffer = new byte[length = stream.readInt()];
      stream.readFully(buffer, 0, length);
      String text = new String(buffer, 0, length, "UTF-8");
      
      this.lines = new String[this.lineCount];
      for(int i = 0; i < this.lineCount; i++) {
        this.lines[i] = text.substring(offsets[i], offsets[i + 1]);
      }
    } catch(Exception exception) {
      exception.printStackTrace();
    }
  }

  public final void setColorA(int color) {
    this.colorA = color;
  }

  public final void setColors(int colorA, int colorB) {
    this.colorA = colorA;
    this.colorB = colorB;
  }

  public final void onChar(char ch) {}

  public final void initScrollbar(int width) {
    this.scrollbarWidth = 10;
    if(this.scrollbarWidth < 5) {
      this.scrollbarWidth = 5;
    }
  }
  
  /**
   * Wraps at a fixed 160 pixels and passes width2 through as the view height.
   */
  public final void setWidthAndWrap(int width, int width2) {
    this.wrapText(160, width2, '\n');
  }
  
  /**
   * Joins all lines with nothing between them, so only separator or newline characters inside the
   * text survive as breaks, then splits the result with wrap at originX pixels. The same originX
   * becomes the scrollbar offset, and width becomes the view height that decides how many rows
   * fit.
   */
  public final void wrapText(int originX, int width, char separator) {
    char charSeparator = separator;
    int width2 = originX;

    String unwrapped = "";
    
    for(int i = 0; i < this.lineCount; i++) {
      unwrapped += this.lines[i];
    }

    for(int i = 0; i < this.lines.length; i++) {
      this.lines[i] = null;
    }

    this.lines = null;

    this.lines = wrap(unwrapped, charSeparator, width2);
    this.lineCount = this.lines.length;

    this.originX = originX;

    this.height = width;
  }

  /**
   * Fixes the page at 2 rows, capped at height/18: with height 90 it stays 2, with height 20 it
   * drops to 1.
   */
  public final void setPageSize(int pageSize) {
    this.pageSize = 2;
    if(this.pageSize < 0) {
      this.pageSize = 0;
    }

    if(this.pageSize > height / 18) {
      this.pageSize = height / 18;
    }
  }
  
  /**
   * Draws the scrolling window at the fixed position 40,100 in colorA.
   */
  public final void draw(int center, int draw_y, RegionListener renderer, int bottom) {
    this.drawLines(40, 100, renderer, this.colorA, 20);
  }

  /**
   * Draws height/18 rows starting at topLine. Only when there are more lines than that does it
   * also draw a scrollbar and read keys, so topLine changes only while this is called each frame.
   */
  public final void drawLines(int originX, int originY, RegionListener renderer, int color, int anchorTag) {
    int rowsShown = this.height / 18;

    // Half of the pixels left below the last full row, which centres the rows: height 100 gives 5
    // rows of 90 pixels and an offset of 5.
    int scrollPixels = (this.height - rowsShown * 18) >> 1;

    GameCanvas.graphics.setFont(GameCanvas.font);

    this.paintLines(
      this.lines, null, originX, originY + scrollPixels, 18, 
false, anchorTag
    );

    if(this.lineCount > rowsShown) {
      
      // A supplied renderer draws its own scrollbar; otherwise one is drawn here in the given
      // color.
      if(renderer == null) {
        
        GameCanvas.graphics.setColor(color);

        
        int drawX = originX + this.originX;
        int drawY = originY + scrollPixels;

        
        int trackIndex = this.topLine;

        
        int lineCount = this.lineCount;

        
        int trackWidth = this.scrollbarWidth;

        
        // Half the track width rounded up, so a width of 10 gives 5.
        int arrowHeight = (trackWidth / 2) + (trackWidth % 2);

        
        // Track length between the arrows: height 100, margin 5 and arrows of 5 give 100 - 10 - 10
        // - 2 = 78.
        int rows = ((this.height - (scrollPixels << 1)) - (arrowHeight << 1)) - 2;

        
        // The thumb length is proportional to the visible share of lines. lineCount is greater
        // than rowsShown here, so the divisor in offset is never zero.
        int barHeight = (rowsShown * (rows - 4)) / lineCount;

        
        // The offset runs from 0 at the first line to the free track length on the last page. With
        // 78 rows and 5 of 10 lines visible, the thumb is 5*74/10 = 37, and topLine 5 gives 5*37/5
        // = 37.
        int offset = ((trackIndex * ((rows - 4) - barHeight)) / 
(lineCount - rowsShown));

        
        int x = drawX;
        int y = drawY;

        // arrow heads at the top and bottom of the track
        for(int row = 0; row < arrowHeight; row++) {
          // Row 0 is the widest line and each later row is one pixel narrower on both sides, so
          // the top arrow narrows upward and the bottom arrow narrows downward.
          GameCanvas.graphics.drawLine(x + row, (y + (arrowHeight - 1)) - row, (x + trackWidth) - 1 - row, (y + (arrowHeight - 1)) - row);

          GameCanvas.graphics.drawLine(x + row, ((y + this.height) - (scrollPixels << 1)) - arrowHeight + row, (x + trackWidth) - 1 - row, ((y + this.height) - (scrollPixels << 1)) - arrowHeight + row);
        }

        
        GameCanvas.graphics.drawRect(x, y + arrowHeight + 1, trackWidth - 1, rows - 1);

        
        // The thumb sits 2 pixels inside the track outline.
        GameCanvas.graphics.fillRect(x + 2, y + arrowHeight + 1 + 2 + offset, trackWidth - 4, barHeight);
      } else {
        renderer.drawScrollbar(
          originX + this.originX, originY, this.topLine, rowsShown, 
this.lineCount, this.height
        );
      }
      
      
      // Keys -2 and 56 move down one line and -1 and 50 move up one line. topLine stays within 0
      // to lineCount-rowsShown, so the last page fills the window.
      switch(GameCanvas.currentKey) {
        case -2: 
        case 56:
          this.topLine++;

          if(this.topLine + rowsShown >= this.lineCount) {
            this.topLine = this.lineCount - rowsShown;
          }
          break;

        case -1: 
        case 50: 
          this.topLine--;

          if(this.topLine < 0) {
            this.topLine = 0;
          }
          break;
      }     
    }
  }

  
  /**
   * Prepares advanceScroll with a fixed 220x120 clip at 10,160 and a reset scroll. A height of 20
   * pixels per line makes height/18 cover every line, so paintLines draws them all.
   */
  public final void init(int originX, int originY, int width, int height) {
    this.clipX = 10;
    this.clipY = 160;    
    this.clipWidth = 220;
    this.clipHeight = 120;

    this.scrollPixels = 0;

    this.height = this.lineCount * 20;
    
    this.topLine = 0;
  }

  /**
   * Draws the lines centred in the clip, starting at its bottom edge minus scrollPixels, then
   * moves them up by the clipWidth argument. It returns true once scrollPixels reaches
   * lineCount*20: with 3 lines and a step of 2, the first 30 calls return false and the 31st
   * returns true.
   */
  public final boolean advanceScroll(int centerY, int clipWidth, int clipHeight) {
    GameCanvas.graphics.setClip(this.clipX, this.clipY, this.clipWidth, 
this.clipHeight);
    this.paintLines(
      this.lines, null, 
      this.clipX + (this.clipWidth >> 1), this.clipY + this.clipHeight - 
this.scrollPixels, 20, 
false, 17
    );
    // Restores a full 240x320 clip.
    GameCanvas.graphics.setClip(0, 0, 240, 320);
    
    if((this.lineCount * 20) > this.scrollPixels) {
      this.scrollPixels += clipWidth;

      return false;
    } 
    
    return true;
  }

  /**
   * Draws the typewriter page at x 20 with rows 23 pixels apart. y is 248 plus half of the height
   * left over beyond pageSize rows of 18.
   */
  public final void drawStatus(int originX, int originY, int width, int height) {
    int scrollPixels = (this.height - this.pageSize * 18) >> 1;
    GameCanvas.graphics.setFont(GameCanvas.font);

    this.paintLines(
      this.lines, null, 20, scrollPixels + 248, 
23, true, 20
    );
  }

  /**
   * Keys -6, -5 and 53 all act here, and every other key returns false. The first press while a
   * page is still being typed shows the rest of that page at once. When the last page is fully
   * shown, the method returns true to report the end. Otherwise -5 and 53 turn the page and
   * restart typing at its first line, while -6 does nothing more.
   */
  public final boolean handleKey(int key) {
    switch(key) {
    case -6: 
    case -5:
    case 53:       
      if((this.revealLine < (this.pageSize + this.topLine)) && 
          (key != 268435455) && (this.revealLine < this.lineCount)) {
        // With revealLine past the page, paintLines draws every line of the page in full and stops
        // typing until the next page.
        this.revealLine = this.pageSize + this.topLine;
        return false;
      }

      if((this.topLine < this.lineCount) && ((this.topLine + this.pageSize) >= this.lineCount) &&        
          (key != 268435455) && (this.revealLine >= this.lineCount)) {
        return true;
      }

      if((key == -5) || (key == 53)) {
        this.topLine += this.pageSize;
        this.revealLine = this.topLine;
        this.revealedChars = 0;
        this.tickCount = 0;
      }
      
      return false;

    default:
      return false;
    }
  }

  

  /**
   * Draws each line in the visible window, switching between colorA and colorB at each break
   * offset. Offsets count across all lines combined. typewriterMode selects pageSize rows instead of
   * height/18 rows.
   */
  private void paintLines(String[] lines, int[] colorBreaks, int originX, int originY, int step, boolean typewriterMode, int side) {
    // Resetting the toggle and switching once makes every call start in colorA.
    this.colorToggle = 0;
        
    this.toggleColor();
      
    // character offset of the current line within the whole text
    int charOffset = 0;

    int breakIndex = 0;

    int segmentStart = 0;
    int positionX = 0;
        
    // One tick per call; the typewriter block below compares it with tickLimit.
    this.tickCount++;

    
    for(int i = 0; i < lines.length; i++) {
      segmentStart = 0;
      positionX = originX;
          
      // Anchor 17 centres each line by hand around originX, while the strings themselves are drawn
      // with anchor 20, the top-left anchor.
      if(side == 17) {
        positionX = originX - (GameCanvas.font.stringWidth(lines[i]) /
           2);
      }

      // With break offsets, each segment up to the next break is drawn, x moves on by its width
      // and the color toggles. A break past this line's end stops the search and keeps breakIndex
      // for the next line.
      if((colorBreaks != null) && (colorBreaks.length > 1)) {
        for(int n = breakIndex; n < colorBreaks.length; n++) {
          if(colorBreaks[colorBreaks.length - 1] >= charOffset){                               
            if(colorBreaks[n] > (lines[i].length() + charOffset)) {
              breakIndex = n;
                  
              if(!typewriterMode) {
                if((i >= this.topLine) && 
                    (i < (this.topLine + (this.height / 18)))) {
                   
                     GameCanvas.graphics.drawString(
                     lines[i].substring(segmentStart, lines[i].length()), 
                       positionX, originY + ((i - this.topLine) * step), 
                         20
                     );
                }
              } else {
                if((i >= this.topLine) && (i < this.topLine + this.pageSize)) {
                  GameCanvas.graphics.drawString(
                     lines[i].substring(segmentStart, lines[i].length()), 
                            positionX, originY + ((i - this.topLine) * step), 
20
                  );
                }
              }
                  
              break;
            } else if(!typewriterMode) {
              if((i >= this.topLine) && 
                (i < (this.topLine + (this.height / 18)))) {
                GameCanvas.graphics.drawString(
                  lines[i].substring(segmentStart, colorBreaks[n] - 
charOffset), positionX, originY + ((i - this.topLine) * step), 20
                );
              }
            } else {         
              if((i >= this.topLine) && (i < (this.topLine + this.pageSize))) {
                GameCanvas.graphics.drawString(
                  lines[i].substring(segmentStart, colorBreaks[n] - 
charOffset), positionX, originY + ((i - this.topLine) * step), 20
                );                   
              }
            }
            
            positionX += GameCanvas.font.stringWidth(
              lines[i].substring(segmentStart, colorBreaks[n] - charOffset)
            );

            segmentStart = colorBreaks[n] - charOffset;
            this.toggleColor();                    
          }
        }
      }

      // Outside typewriter mode, the rest of the line is drawn when its row falls within topLine
      // to topLine+height/18.
      if(!typewriterMode) {
        if((i >= this.topLine) && (i < (this.topLine + 
          (this.height / 18)))) {
          GameCanvas.graphics.drawString(
            lines[i].substring(segmentStart), positionX, originY + ((i - 
this.topLine) * step), 20
          );
        }
      } else {
        // the typewriter shows the lines before revealLine and revealedChars characters of it
        if((i >= this.topLine) && 
          (i < this.topLine + this.pageSize) && (i <= this.revealLine)) {
          GameCanvas.graphics.drawString(
            lines[i].substring(segmentStart, i < this.revealLine ? lines[i].length() : this.revealedChars), positionX, originY + ((i - 
this.topLine) * step), 20
          );
        }
      }
      
      charOffset += lines[i].length();
    }
    
    // typewriter effect: reveal one more character every tickLimit frames
    try {
      if(typewriterMode) {
        if(this.tickCount >= this.tickLimit) {
          // Typing halts once revealLine leaves the page or the text, until handleKey moves on.
          if(revealLine < topLine + pageSize && 
            revealLine < lineCount) {
              
              this.tickCount = 0;
              this.revealedChars++;

              // A finished line moves typing to the next line at 0 characters; with tickLimit 1, a
              // 4-character line takes 4 calls.
              if(this.revealedChars >= lines[this.revealLine].length()) {
                this.revealedChars = 0;
                this.revealLine++;
              }
            }
          }
        }
    } catch (Exception e) {}
  }

  private void toggleColor() {
    if(this.colorToggle == 0) {
      GameCanvas.graphics.setColor(this.colorA);
      this.colorToggle = 1;
    } else {
      GameCanvas.graphics.setColor(this.colorB);
      this.colorToggle = 0;
    }   
  }

  public final void clear() {
    for(int i = 0; i < this.lineCount; i++) {
      this.lines[i] = null;
    }
    this.lines = null;
  }

  /**
   * Returns an empty string for an index out of range.
   */
  public final String getLine(int i) {
    if(i >= 0 && i < this.lineCount) {
      return this.lines[i];
    } else {
      return "";
    }   
  }
  
  /**
   * Sets one revealed character per paintLines call, whatever index is passed.
   */
  public final void setTickLimit(int index) {
    this.tickLimit = 1;
  }

  
  /**
   * Breaks text at each separator or newline, which is dropped, and wherever the summed character
   * widths, including the current character, go past width. On overflow at a space, the new line
   * starts with that space. Otherwise it breaks after the last space in the current line, or at
   * the overflowing character when there is none. The remaining text is always added, so empty
   * text gives one empty line.
   */
  private static String[] wrap(String text, char charSeparator, int width) {
    String newText = null;
    
    char ch = 0;    
    char separator = charSeparator;    
    int position = 0;   
    int lastSpace = 0;     
    int startPoint = 0; 
    int positionX = 0;  
    int index = 0;      

    int length = text.length();

    if(wrapBuffer == null) {
      wrapBuffer = new Vector();
    }

    
    wrapBuffer.removeAllElements();
    
    while(position < length) {
      ch = text.charAt(position);
      positionX += GameCanvas.font.charWidth(ch);

      if(ch == separator || ch == '\n') {
        newText = text.substring(startPoint, position);

        wrapBuffer.addElement(newText);

        positionX = 0;
        startPoint = ++position;
      } else {
        
        if(positionX > width) {
          if(ch == ' ') {
            newText = text.substring(startPoint, position);

            wrapBuffer.
addElement(newText);

            positionX = GameCanvas.font.charWidth(ch);
            startPoint = position++;
          } else {
            newText = text.substring(startPoint, position);
 
            lastSpace = newText.lastIndexOf(' ');

            if(lastSpace < 0) {
              wrapBuffer.addElement(text.substring(startPoint, position));

              positionX = GameCanvas.font.charWidth(ch);
              startPoint = position++;
            } else {
              // If 'l' overflows in "hello wor", "hello" is kept and scanning restarts at 'w',
              // whose width starts the new line.
              newText = newText.substring(0, lastSpace);

              wrapBuffer.addElement(newText);

              position = startPoint + lastSpace + 1;

              ch = text.charAt(position);
              positionX = GameCanvas.font.charWidth(ch);
              startPoint = position++;
            }
          }
        } else {
          position++;
        }
      }
    }
    
    newText = text.substring(startPoint, position);

    wrapBuffer.addElement(newText);
    
    index = wrapBuffer.size();

    String[] wrappedLines = new String[index];

    for(int i = 0; i < index; i++) {
      wrappedLines[i] = (String) wrapBuffer.elementAt(i);
    }
    
    wrapBuffer.removeAllElements();

    wrapBuffer = null;

    return wrappedLines;
  }

  /**
   * Splits source at each occurrence of delimiterStr and drops empty pieces: "a,,b," with ","
   * yields a, an empty piece and b, and removing the empty piece leaves [a, b].
   */
  public static String[] split(String source, String delimiterStr) {
    String value = source;

    int delimiterIndex = 0;
    int pieceStart = 0;
    int lastIndex = 0;
    
    Vector splitBuffer = new Vector();

    splitBuffer.removeAllElements();

    delimiterIndex = value.indexOf(delimiterStr);

    while(delimiterIndex >= 0) {
      splitBuffer.addElement(
        value.substring(pieceStart, delimiterIndex)
      );

      pieceStart = delimiterIndex + delimiterStr.length();
      delimiterIndex = value.indexOf(delimiterStr, pieceStart);
    }

    if(pieceStart < value.length()) {
      splitBuffer.addElement(value.substring(pieceStart, value.length()));
    }

    lastIndex = splitBuffer.size() - 1;

    // Walking backwards keeps the remaining indices valid while elements are removed.
    for(int i = lastIndex; i >= 0; i--) {
      String s = (String) splitBuffer.elementAt(i);

      if(s.equals("")) {
        splitBuffer.removeElementAt(i);
      }
    }

    String[] splitLines = new String[splitBuffer.size()];

    for(int i = 0; i < splitLines.length; i++) {
      splitLines[i] = (String) splitBuffer.elementAt(i);
    }

    return splitLines;
  }

  
}
