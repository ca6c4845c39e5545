/*
 * Interprets a compact game-script bytecode. load supplies parallel opcode, operand-type and
 * operand arrays plus per-entry start offsets, and jumpToEntry picks an entry. Each run call then
 * either consumes a pending delay or decodes and executes instructions until the entry ends or an
 * opcode byte with its high bit set stops it. Operands are immediates or reads from three int
 * banks: the per-instance frame, and the static localVars and registers shared by every instance.
 * Instructions cover arithmetic, comparisons, entry-relative jumps, counted loops and calls
 * through a packed return stack, plus calls into MenuScreen, MessageTable, InventoryScreen and
 * GameConfig for dialogue, screens, quests and rewards. initTables must run before the
 * constructor, which captures the static banks.
 */
package unnamed;

import game.GameConfig;
import game.InventoryScreen;
import game.MenuScreen;
import game.MessageTable;

public final class FrameSet {
    /**
     * The screen object that the dialogue, screen, quest and reward opcodes call into; it is also
     * the route to scene state such as toolCounts and questItemCounts.
     */
    private MenuScreen game;
    /**
     * Absolute index into opcodes, operandTypes and operands, which are read in parallel; it is
     * not relative to the current entry, unlike jump operands.
     */
    private int pc;
    /**
     * Operand banks addressed by an operand's type byte: 0 is frame, 1 is localVars and 2 is
     * registers. A type byte that is neither an immediate type nor 0 to 2 throws
     * ArrayIndexOutOfBoundsException when decoded.
     */
    private int[][] memory;
    /**
     * Per-instance state that scripts see as bank 0: [0] current entry, [1] loop counter, [2]
     * restart entry or -1, [3] number of run calls still to skip. The other four slots are reached
     * only through bank operands.
     */
    private int[] frame;
    /**
     * Index of the top callStack slot; 0 means no active call, and slot 0 is never written because
     * opcode 3 increments before storing.
     */
    private int callDepth = 0;
    /**
     * Sixteen slots, so nesting is bounded at 15 nested calls before an
     * ArrayIndexOutOfBoundsException.
     */
    private int[] callStack;
    /**
     * codeOffsets[e] is where entry e starts and codeOffsets[e + 1] is where it ends, so the last
     * usable entry is one less than the array length.
     */
    private short[] codeOffsets;
    /**
     * A non-zero byte starts an instruction, and its low seven bits select the operation; a zero
     * byte marks a position that belongs to the previous instruction's operands.
     */
    private byte[] opcodes;
    private byte[] operandTypes;
    private byte[] operands;
    /**
     * Cleared after an instruction whose opcode byte is negative, which makes the next loop check
     * return from run.
     */
    private boolean running;
    /**
     * argValues and its side arrays are static, so every FrameSet shares them; they hold
     * only the current instruction's operands.
     */
    private static int[] argValues;
    private static byte[] argTypes;
    private static byte[] argIndexes;
    /**
     * Number of operands decoded for the current instruction; opcodes with an optional destination
     * branch on it.
     */
    private static int argCount = 0;
    /**
     * Set at each loop check; it is true when run returned because pc reached the end of the
     * current entry.
     */
    public boolean atEnd;
    /**
     * Bank 2, shared by every instance and replaced by initTables.
     */
    public static int[] registers;
    /**
     * Bank 1, shared by every instance; slots 0 to 25 double as the fixed result slots for opcodes
     * that get no destination operand.
     */
    private static int[] localVars;
    /**
     * Text shown by opcode 47 when its message index is -1, with 1000 appended by string
     * concatenation.
     */
    private String rewardPrefix = "Nhận được vàng ";
    
    /**
     * Starts entry from its first instruction with loop counter 0, no pending restart entry
     * (frame[2] = -1) and an empty callStack.
     */
    public final void jumpToEntry(int entry) {
        // Leaves frame[3] untouched, so a delay set earlier still skips later run calls.
        frame[0] = entry;
        pc = codeOffsets[entry];
        frame[1] = 0;
        frame[2] = -1;
        callDepth = 0;
    }
    
    /**
     * Keeps the given arrays themselves rather than copies. It must be called before jumpToEntry
     * or run, both of which index into them.
     */
    public final void load(int scriptId, short[] offsets, byte[] ops, byte[] types, byte[] args) {
        codeOffsets = offsets;
        opcodes = ops;
        operandTypes = types;
        operands = args;
    }
    
    /**
     * initTables must already have run: the constructor stores whatever arrays localVars and
     * registers hold at this moment. A later initTables call replaces the statics without changing
     * this instance's banks 1 and 2.
     */
    public FrameSet(MenuScreen gameRef) {
        game = gameRef;
        frame = new int[8];
        memory = new int[3][];
        memory[1] = localVars;
        memory[2] = registers;
        memory[0] = frame;
        callDepth = 0;
        callStack = new int[16];
    }
    
    /**
     * Each call either consumes one unit of the frame[3] delay and executes nothing, or runs from
     * pc until the entry ends or an instruction with a negative opcode byte has finished.
     */
    public final void run() {
        if (frame[3] > 0) {
            frame[3]--;
        } else {
            running = true;

            while (true) {
                if (!running) {
                    return;
                }

                // An entry ends at the next entry's start offset, so an entry whose two offsets
                // are equal executes nothing.
                atEnd = pc >= codeOffsets[frame[0] + 1];
                if (atEnd) {
                    return;
                }

                int currentPC = pc;
                FrameSet self = this;
                byte opcode = opcodes[currentPC];
                int startPC = currentPC;
                FrameSet ctx = self;
                // Reset for each instruction; argValues slots past argCount keep stale values from
                // earlier instructions.
                argCount = 0;

                // Operands follow the opcode until the next non-zero opcode byte;
                // types 32/48/64/80 are immediates, any other type indexes a memory bank.
                int nextPC;
                // Each instruction has at least one operand, because the first is read before the
                // check. The check reads opcodes at the position after the last operand, so a
                // non-zero byte must follow every instruction, even at the end of the arrays. At
                // most eight operands fit in argValues.
                do {
                    switch (ctx.operandTypes[startPC]) {
                        case 32 -> {
                            // Type 32 is an unsigned byte, 0 to 255.
                            ctx.argValues[self.argCount] = ctx.operands[startPC] & 255;
                            ctx.argTypes[ctx.argCount] = ctx.operandTypes[startPC];
                            ++startPC;
                        }
                        case 48 -> {
                            // Type 48 is a signed byte, -128 to 127.
                            ctx.argValues[ctx.argCount] = ctx.operands[startPC];
                            ctx.argTypes[ctx.argCount] = ctx.operandTypes[startPC];
                            ++startPC;
                        }
                        case 64 -> {
                            // Type 64 takes two positions: the first byte unsigned and shifted up
                            // 8 bits, plus the second byte taken as signed. Bytes 0x12 and 0x34
                            // give 0x1234.
                            ctx.argValues[ctx.argCount] = ((255 & ctx.operands[startPC]) << 8) + ctx.operands[startPC + 1];
                            ctx.argTypes[ctx.argCount] = ctx.operandTypes[startPC];
                            startPC += 2;
                        }
                        case 80 -> {
                            // Type 80 takes four positions in big-endian order, with the last byte
                            // again added as signed.
                            ctx.argValues[ctx.argCount] = ((255 & ctx.operands[startPC]) << 24) + ((255 & ctx.operands[startPC + 1]) << 16)
                                    + ((255 & ctx.operands[startPC + 2]) << 8) + ctx.operands[startPC + 3];
                            ctx.argTypes[ctx.argCount] = ctx.operandTypes[startPC];
                            startPC += 4;
                        }
                        default -> {
                            // Any other type is a bank number. The operand byte is a signed index
                            // into that bank, and argIndexes keeps it so a result can be written
                            // back to the same slot.
                            ctx.argValues[ctx.argCount] = ctx.memory[ctx.operandTypes[startPC]][ctx.operands[startPC]];
                            ctx.argTypes[ctx.argCount] = ctx.operandTypes[startPC];
                            ctx.argIndexes[ctx.argCount] = ctx.operands[startPC];
                            ++startPC;
                        }
                    }

                    nextPC = startPC;
                    ++ctx.argCount;
                } while (ctx.opcodes[startPC] == 0);

                // pc moves past the operands before execution, so jumps overwrite it and calls
                // save this next position.
                self.pc = nextPC;
                // A negative opcode byte ends this run after the instruction.
                self.running = opcode > 0;
                // Opcode 41 and values above 57 fall into default, which skips the instruction
                // with its operands already consumed.
                switch (opcode & 127) {
                    // Prints the first operand's bank number, index and value; when a second
                    // operand is present, it prints only if that value is positive.
                    case 1:
                        if (self.argCount == 1) {
                            System.out.println("Array_" + self.argTypes[0] + "[" + self.argIndexes[0] + "] = " + self.argValues[0]);
                        } else if (self.argValues[1] > 0) {
                            System.out.println("Array_" + self.argTypes[0] + "[" + self.argIndexes[0] + "] = " + self.argValues[0]);
                        }
                        continue;
                    case 2:
                        // Ends the current entry without returning to a caller: run returns at the
                        // next end check, with callDepth unchanged.
                        self.pc = self.codeOffsets[self.frame[0] + 1];
                        continue;
                    case 3:
                        // Push entry, return position and loop counter packed into one int.
                        ++self.callDepth;
                        // The packing needs the entry and the loop counter in 0 to 255 and pc in 0
                        // to 65535. For entry 5, pc 300 and counter 2 the word is 5 | 19660800 |
                        // 512 = 19661317, which opcode 4 splits back into 5, 300 and 2.
                        self.callStack[self.callDepth] = self.frame[0] | self.pc << 16 | self.frame[1] << 8;
                        self.frame[0] = self.argValues[0];
                        // The callee starts with loop counter 0; the caller's counter is restored
                        // on return.
                        self.pc = self.codeOffsets[self.argValues[0]];
                        self.frame[1] = 0;
                        continue;
                    case 4:
                        // Return: the operand is added to the saved position, letting the caller
                        // skip that many positions past the call. With no active call the
                        // instruction does nothing and execution goes on.
                        if (self.callDepth > 0) {
                            self.frame[0] = self.callStack[self.callDepth] & 255;
                            self.pc = self.callStack[self.callDepth] >> 16 & '\uffff';
                            self.pc += self.argValues[0];
                            self.frame[1] = self.callStack[self.callDepth] >> 8 & 255;
                            --self.callDepth;
                        }
                        continue;
                    // Restarts at frame[2] if one is set, else at the operand entry; the call
                    // nesting is always cleared.
                    case 5:
                        if (self.frame[2] < 0) {
                            self.jumpToEntry(self.argValues[0]);
                        } else {
                            // Because jumpToEntry resets frame[2] to -1, a restart entry written
                            // into bank 0 slot 2 is used only once; the next opcode 5 falls back
                            // to its operand.
                            self.jumpToEntry(self.frame[2]);
                        }
                        continue;
                    case 6:
                        // Sets the loop counter that opcode 8 reads and that calls save and
                        // restore.
                        self.frame[1] = self.argValues[0];
                        continue;
                    case 7:
                        self.frame[1] = 0;
                        continue;
                    case 8:
                        // Decrements, then jumps to the entry-relative offset while the counter
                        // stays positive. After opcode 6 with 3, the body before this runs three
                        // times (3 to 2 jump, 2 to 1 jump, 1 to 0 fall through). A counter of 0 or
                        // less falls through at once.
                        --self.frame[1];
                        if (self.frame[1] > 0) {
                            self.pc = self.codeOffsets[self.frame[0]] + self.argValues[0];
                        }
                        continue;
                    // Opcodes 9 to 31 share one rule: with only their inputs, the result goes to
                    // localVars[opcode - 8] (here slot 1); with one more operand, it goes to that
                    // operand's bank and index. Math.abs of Integer.MIN_VALUE stays negative.
                    case 9:
                        if (self.argCount == 1) {
                            localVars[1] = Math.abs(self.argValues[0]);
                        } else {
                            // The destination must be a bank operand; an immediate slot has no
                            // meaningful argIndexes entry.
                            self.memory[self.argTypes[1]][self.argIndexes[1]] = Math.abs(self.argValues[0]);
                        }
                        continue;
                    case 10:
                        if (self.argCount == 2) {
                            // Sums wrap on overflow, as Java int arithmetic does; so do the
                            // difference and product below.
                            localVars[2] = self.argValues[0] + self.argValues[1];
                        } else {
                            self.memory[self.argTypes[2]][self.argIndexes[2]] = self.argValues[0] + self.argValues[1];
                        }
                        continue;
                    case 11:
                        if (self.argCount == 2) {
                            localVars[3] = self.argValues[0] - self.argValues[1];
                        } else {
                            self.memory[self.argTypes[2]][self.argIndexes[2]] = self.argValues[0] - self.argValues[1];
                        }
                        continue;
                    case 12:
                        if (self.argCount == 2) {
                            localVars[4] = self.argValues[0] * self.argValues[1];
                        } else {
                            self.memory[self.argTypes[2]][self.argIndexes[2]] = self.argValues[0] * self.argValues[1];
                        }
                        continue;
                    case 13:
                        if (self.argCount == 2) {
                            // Integer division truncates toward zero, so -7 / 2 gives -3; a zero
                            // divisor throws ArithmeticException out of run.
                            localVars[5] = self.argValues[0] / self.argValues[1];
                        } else {
                            self.memory[self.argTypes[2]][self.argIndexes[2]] = self.argValues[0] / self.argValues[1];
                        }
                        continue;
                    case 14:
                        if (self.argCount == 2) {
                            // The remainder takes the dividend's sign, so -7 % 2 gives -1; a zero
                            // divisor throws.
                            localVars[6] = self.argValues[0] % self.argValues[1];
                        } else {
                            self.memory[self.argTypes[2]][self.argIndexes[2]] = self.argValues[0] % self.argValues[1];
                        }
                        continue;
                    case 15:
                        if (self.argCount == 2) {
                            // Comparisons 15 to 20 store 1 for true and 0 for false.
                            localVars[7] = (self.argValues[0] == self.argValues[1]) ? 1 : 0;
                        } else {
                            self.memory[self.argTypes[2]][self.argIndexes[2]] = (self.argValues[0] == self.argValues[1]) ? 1 : 0;
                        }
                        continue;
                    case 16:
                        if (self.argCount == 2) {
                            localVars[8] = (self.argValues[0] < self.argValues[1]) ? 1 : 0;
                        } else {
                            self.memory[self.argTypes[2]][self.argIndexes[2]] = (self.argValues[0] < self.argValues[1]) ? 1 : 0;
                        }
                        continue;
                    case 17:
                        if (self.argCount == 2) {
                            localVars[9] = (self.argValues[0] > self.argValues[1]) ? 1 : 0;
                        } else {
                            self.memory[self.argTypes[2]][self.argIndexes[2]] = (self.argValues[0] > self.argValues[1]) ? 1 : 0;
                        }
                        continue;
                    case 18:
                        if (self.argCount == 2) {
                            localVars[10] = (self.argValues[0] <= self.argValues[1]) ? 1 : 0;
                        } else {
                            self.memory[self.argTypes[2]][self.argIndexes[2]] = (self.argValues[0] <= self.argValues[1]) ? 1 : 0;
                        }
                        continue;
                    case 19:
                        if (self.argCount == 2) {
                            localVars[11] = self.argValues[0] >= self.argValues[1] ? 1 : 0;
                        } else {
                            self.memory[self.argTypes[2]][self.argIndexes[2]] = (self.argValues[0] >= self.argValues[1]) ? 1 : 0;
                        }
                        continue;
                    case 20:
                        // Takes three inputs, so the plain form uses three operands and the stored
                        // form uses four.
                        if (self.argCount == 3) {
                            // Is argValues[0] within the inclusive range [argValues[1], argValues[2]]?
                            localVars[12] = (self.argValues[1] <= self.argValues[0] && self.argValues[0] <= self.argValues[2]) ? 1 : 0;
                        } else {
                            self.memory[self.argTypes[3]][self.argIndexes[3]] = (self.argValues[1] <= self.argValues[0] && self.argValues[0] <= self.argValues[2]) ? 1 : 0;
                        }
                        continue;
                    case 21:
                        // Minimum (here) and maximum (22) always write to localVars; a third
                        // operand is another input, not a destination.
                        if (self.argCount == 2) {
                            localVars[13] = Math.min(self.argValues[0], self.argValues[1]);
                        } else {
                            localVars[13] = Math.min(Math.min(self.argValues[0], self.argValues[1]), self.argValues[2]);
                        }
                        continue;
                    case 22:
                        if (self.argCount == 2) {
                            localVars[14] = Math.max(self.argValues[0], self.argValues[1]);
                        } else {
                            localVars[14] = Math.max(Math.max(self.argValues[0], self.argValues[1]), self.argValues[2]);
                        }
                        continue;
                    case 23:
                        if (self.argCount == 2) {
                            // Bitwise and; 24 is or, 25 is exclusive or, and 26 clears in
                            // argValues[0] the bits set in argValues[1], so 0b1110 with 0b0110
                            // gives 0b1000.
                            localVars[15] = self.argValues[0] & self.argValues[1];
                        } else {
                            self.memory[self.argTypes[2]][self.argIndexes[2]] = self.argValues[0] & self.argValues[1];
                        }
                        continue;
                    case 24:
                        if (self.argCount == 2) {
                            localVars[16] = self.argValues[0] | self.argValues[1];
                        } else {
                            self.memory[self.argTypes[2]][self.argIndexes[2]] = self.argValues[0] | self.argValues[1];
                        }
                        continue;
                    case 25:
                        if (self.argCount == 2) {
                            localVars[17] = self.argValues[0] ^ self.argValues[1];
                        } else {
                            self.memory[self.argTypes[2]][self.argIndexes[2]] = self.argValues[0] ^ self.argValues[1];
                        }
                        continue;
                    case 26:
                        if (self.argCount == 2) {
                            localVars[18] = self.argValues[0] & ~self.argValues[1];
                        } else {
                            self.memory[self.argTypes[2]][self.argIndexes[2]] = self.argValues[0] & ~self.argValues[1];
                        }
                        continue;
                    case 27:
                        if (self.argCount == 1) {
                            localVars[19] = ~self.argValues[0];
                        } else {
                            self.memory[self.argTypes[1]][self.argIndexes[1]] = ~self.argValues[0];
                        }
                        continue;
                    case 28:
                        if (self.argCount == 2) {
                            // Java masks shift counts to five bits, so a count of 33 shifts by 1.
                            // Opcode 29 is an arithmetic shift that keeps the sign.
                            localVars[20] = self.argValues[0] << self.argValues[1];
                        } else {
                            self.memory[self.argTypes[2]][self.argIndexes[2]] = self.argValues[0] << self.argValues[1];
                        }
                        continue;
                    case 29:
                        if (self.argCount == 2) {
                            localVars[21] = self.argValues[0] >> self.argValues[1];
                        } else {
                            self.memory[self.argTypes[2]][self.argIndexes[2]] = self.argValues[0] >> self.argValues[1];
                        }
                        continue;
                    case 30:
                        // Nibble indexes run 0 to 7; index 8 shifts by 32, which Java masks to a
                        // shift of 0, so it returns nibble 0.
                        if (self.argCount == 2) {
                            // Extracts nibble argValues[1] of argValues[0]. For example, 0x1234 with
                            // nibble 1 gives 3.
                            localVars[22] = self.argValues[0] >>> (self.argValues[1] << 2) & 15;
                        } else {
                            self.memory[self.argTypes[2]][self.argIndexes[2]] = self.argValues[0] >>> (self.argValues[1] << 2) & 15;
                        }
                        continue;
                    case 31:
                        if (self.argCount == 2) {
                            // Both operands are passed to GameCanvas.randomInRange as given.
                            localVars[23] = GameCanvas.randomInRange(self.argValues[0], self.argValues[1]);
                        } else {
                            self.memory[self.argTypes[2]][self.argIndexes[2]] = GameCanvas.randomInRange(self.argValues[0], self.argValues[1]);
                        }
                        continue;
                    case 32:
                        // Conditional jumps: 32 branches when the first operand is zero or
                        // negative, 33 when it is positive. argValues[1] is an offset from the
                        // current entry's start, not from this instruction.
                        if (self.argValues[0] <= 0) {
                            self.pc = self.codeOffsets[self.frame[0]] + self.argValues[1];
                        }
                        continue;
                    case 33:
                        if (self.argValues[0] > 0) {
                            self.pc = self.codeOffsets[self.frame[0]] + self.argValues[1];
                        }
                        continue;
                    case 34:
                        // Select: localVars[25] gets the second operand when the first is
                        // positive, otherwise the third.
                        localVars[25] = self.argValues[0] > 0 ? self.argValues[1] : self.argValues[2];
                        continue;
                    case 35:
                        // With two operands, writes the second value into the first operand's own
                        // bank slot. With three, the first two values choose the bank and index at
                        // run time, so 2, 4, 9 sets registers[4] to 9.
                        if (self.argCount == 2) {
                            self.memory[self.argTypes[0]][self.argIndexes[0]] = self.argValues[1];
                        } else {
                            self.memory[self.argValues[0]][self.argValues[1]] = self.argValues[2];
                        }
                        continue;
                    case 36:
                        if (self.argCount == 2) {
                            // Load from a computed address: the first two values are bank and
                            // index, and the result goes to localVars[0] or to a third operand.
                            localVars[0] = self.memory[self.argValues[0]][self.argValues[1]];
                        } else {
                            self.memory[self.argTypes[2]][self.argIndexes[2]] = self.memory[self.argValues[0]][self.argValues[1]];
                        }
                        continue;
                    case 37:
                        // Sets the pivot that opcode 38 compares against.
                        localVars[24] = self.argValues[0];
                        continue;
                    case 38:
                        // With two operands, it jumps when argValues[0] is below the pivot. With
                        // three, it continues only when argValues[0] < pivot <= argValues[1] and
                        // otherwise jumps to offset argValues[2]. Pivot 5 with bounds 2 and 5
                        // continues; with bounds 2 and 4 it jumps.
                        if (self.argCount == 2) {
                            if (self.argValues[0] < localVars[24]) {
                                self.pc = self.codeOffsets[self.frame[0]] + self.argValues[1];
                            }
                        } else if (self.argValues[0] < localVars[24] && self.argValues[1] >= localVars[24]) {
                        } else {
                            self.pc = self.codeOffsets[self.frame[0]] + self.argValues[2];
                        }
                        continue;
                    case 39:
                        int[] currentStack = self.argValues;
                        // Unconditional jump to an offset from the entry start.
                        self.pc = self.codeOffsets[self.frame[0]] + self.argValues[0];
                        continue;
                    case 40:
                        // The delay applies only to later run calls; this run goes on unless the
                        // opcode byte was negative.
                        self.frame[3] = self.argValues[0];
                        continue;
                    case 42:
                        self.game.showDialogue(self.argValues[0]);
                        continue;
                    case 43:
                        MenuScreen menuScreen = self.game;
                        int[] stackWhatever = self.argValues;
                        menuScreen.startBandWipe();
                        continue;
                    case 44:
                        if (self.argCount == 2) {
                            // Two operands call switchScreen; one calls gotoScreen.
                            self.game.switchScreen(self.argValues[0], self.argValues[1]);
                        } else {
                            self.game.gotoScreen(self.argValues[0]);
                        }
                        continue;
                    case 45:
                        self.game.closeMenu(self.argValues[0]);
                        continue;
                    case 46:
                        // Shows questMessages[argValues[1]] with argValues[0] as the second
                        // argument, records the index and pauses the script. It then applies any
                        // side effect tied to that message index; other indexes only show the
                        // message.
                        self.game.scene.showTimedMessage(MessageTable.questMessages[self.argValues[1]], self.argValues[0], true);
                        MessageTable.currentIndex = self.argValues[1];
                        self.game.pauseScript();
                        switch (self.argValues[1]) {
                            case 8:
                                self.game.scene.partnerSkillUnlocked[1] = true;
                                self.game.scene.partnerSkillLevels[1] = 1;
                                GameConfig.stage = 3;
                                break;
                            case 17:
                                // Message 17 takes 5 of quest item 1 and adds tools; message 20
                                // below takes 8 of quest item 0.
                                self.game.scene.toolCounts[0] += 5;
                                self.game.scene.toolCounts[3]++;
                                self.game.scene.questItemCounts[1] -= 5;
                                break;
                            case 20:
                                self.game.scene.toolCounts[0] += 6;
                                self.game.scene.toolCounts[1]++;
                                self.game.scene.questItemCounts[0] -= 8;
                                break;
                            case 23:
                                self.game.scene.questItemCounts[6] -= 10;
                                break;
                            case 26:
                                self.game.scene.questItemCounts[2] -= 10;
                                break;
                            case 31:
                                self.game.scene.questItemCounts[3] -= 10;
                                break;
                            case 36:
                                self.game.scene.questItemCounts[4] -= 10;
                                break;
                            case 39:
                                self.game.scene.questItemCounts[5] -= 10;
                                break;
                            case 45:
                                self.game.scene.partnerSkillUnlocked[3] = true;
                                self.game.scene.partnerSkillLevels[3] = 1;
                                break;
                            case 82:
                            case 83:
                            case 84:
                                // MapView.swaying is set for any of messages 82, 83 and 84.
                                MapView.swaying = true;
                                break;
                            case 87:
                                for (int i = 0; i < InventoryScreen.quickSlotTypes.length; i++) {
                                    InventoryScreen.quickSlotTypes[i] = 1;
                                    // Gives every quick slot type 1; slots 0 to 3 get ids 4, 6, 5
                                    // and 8, and any further slot gets id 1.
                                    InventoryScreen.quickSlotIds[i] = i == 0 ? 4 : (i == 1 ? 6 : (i == 2 ? 5 : (i == 3 ? 8 : 1)));
                                }
                                break;
                            case 88:
                                // Message 88 clears every partner skill except slots 0 and 1,
                                // clears all skills and their upgrade levels, and sets every quick
                                // slot to -1.
                                for (int i = 0; i < self.game.scene.partnerSkillUnlocked.length; i++) {
                                    if (i != 0 && i != 1) {
                                        self.game.scene.partnerSkillUnlocked[i] = false;
                                        self.game.scene.partnerSkillLevels[i] = 0;
                                    }
                                }

                                for (int i = 0; i < self.game.scene.skillUnlocked.length; i++) {
                                    self.game.scene.skillUnlocked[i] = false;
                                    self.game.scene.skillUpgradeLevels[i] = 0;
                                }

                                for (int i = 0; i < InventoryScreen.quickSlotTypes.length; i++) {
                                    InventoryScreen.quickSlotTypes[i] = -1;
                                    InventoryScreen.quickSlotIds[i] = -1;
                                }
                                break;
                        }
                        continue;
                    case 47:
                        self.game.pauseScript();
                        if (self.argValues[1] != -1) {
                            // For a real index the text comes from MessageTable.getMessage; index
                            // -1 shows rewardPrefix followed by 1000 instead.
                            self.game.scene.showTimedMessage(MessageTable.getMessage(self.argValues[1]) + 1000, self.argValues[0], true);
                            MessageTable.currentIndex = self.argValues[1];
                        } else {
                            self.game.scene.showTimedMessage(self.rewardPrefix + 1000, self.argValues[0], true);
                        }

                        if (self.argValues[0] == -1) {
                            self.game.pauseScript();
                        }

                        // Indexes -1, 4 and 5 add 1000 gold; 4, 5, 85 and 86 also add tools. Any
                        // other index gives nothing beyond the message.
                        switch (self.argValues[1]) {
                            case -1:
                                InventoryScreen.goldBalance += 1000; //tăng counter +1000
                                break;
                            case 4:
                                self.game.scene.toolCounts[0] += 3;
                                InventoryScreen.goldBalance += 1000; //tăng counter +1000
                                break;
                            case 5:
                                self.game.scene.toolCounts[2] += 3;
                                self.game.scene.toolCounts[8] += 8;
                                InventoryScreen.goldBalance += 1000;
                                break;
                            case 85:
                                self.game.scene.toolCounts[0] += 5;
                                break;
                            case 86:
                                self.game.scene.toolCounts[0] += 6;
                                break;
                        }
                        continue;
                    case 48:
                        self.game.startWait(self.argValues[0]);
                        continue;
                    case 49:
                        MessageTable.questStep += self.argValues[0];
                        continue;
                    case 50:
                        MessageTable.questStep = self.argValues[0];
                        continue;
                    case 51:
                        MessageTable.questStatus = self.argValues[0];
                        continue;
                    case 52:
                        String[] menuItemsArray;
                        (menuItemsArray = new String[2])[0] = MessageTable.menuLabels[self.argValues[0] << 1];
                        menuItemsArray[1] = MessageTable.menuLabels[(self.argValues[0] << 1) + 1];
                        self.game.scene.setMenuItems(menuItemsArray, 0);
                        MessageTable.serviceIndex = self.argValues[0];
                        (new StringBuffer(String.valueOf(menuItemsArray[0]))).append(" ")
                                .append(menuItemsArray[1]).toString();
                        self.game.showServiceMenu();
                        continue;
                    case 53:
                        self.game.showTextCrawl(self.argValues[0]);
                        continue;
                    case 54:
                        GameConfig.stage = self.argValues[0];
                        continue;
                    case 55:
                        InventoryScreen.playSound(16);
                        continue;
                    case 56:
                        // Operand values start at 4, so 4 sets nodeUnlocked[0].
                        self.game.scene.nodeUnlocked[self.argValues[0] - 4] = true;
                        continue;
                    case 57:
                        // Only 5 and 7 start a script (40 and 39 respectively), passing true; the
                        // case then falls through to default, which only continues the loop.
                        if (self.argValues[0] == 5) {
                            self.game.runScript(40, true);
                        } else if (self.argValues[0] == 7) {
                            self.game.runScript(39, true);
                        }
                    default:
                        continue;
                }
            }

        }
    }
    
    /**
     * Must run before any FrameSet is built. It allocates five registers, 26 localVars covering
     * fixed result slots 0 to 25, and room for eight operands per instruction.
     */
    public static void initTables() {
        registers = new int[5];
        localVars = new int[26];
        argValues = new int[8];
        argTypes = new byte[8];
        argIndexes = new byte[8];
    }
}
