/*
 * Reads a resource pack of PNG images whose header holds a one-byte key, a keyed entry count and
 * keyed offsets, then loads either all entry bytes or only a preloaded prefix, reaching later
 * entries by reopening the resource. decodeImage builds images from the in-memory bytes and may
 * first rewrite the PNG palette (grayscale, single-colour swap, listed swaps or a full fill),
 * refreshing that chunk's CRC. loadCachedImage sits in front of it with a small
 * least-recently-used cache keyed by image, palette and alpha. release drops bytes, offsets and
 * cache, and load, which loadCachedImage and openStreamAt call first, reads them back.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import game.MenuScreen;

public class Config {
	private String fileName;
	/**
	 * Entry count after the key is subtracted; the last offset is used as the length of the whole
	 * data section.
	 */
	private int entryCount = 0;
	/**
	 * Entries below this index are held in data; zero or less means the whole data section is read
	 * instead.
	 */
	private int preloadCount = 0;
	private byte[] data;
	/**
	 * Start of each entry relative to the end of the header; entry i spans offsets[i] to
	 * offsets[i+1].
	 */
	private int[] offsets;
	/**
	 * Last image returned by loadCachedImage; set to null at the start of each lookup and by
	 * clearCache.
	 */
	public Image image;
	private DataInputStream stream;
	private int key = 0;
	/**
	 * Number of cache slots; zero turns caching off, so loadCachedImage decodes on every call.
	 */
	private short cacheSize = 0;
	/**
	 * Parallel per-slot arrays (image, image index, palette, alpha, age); ages form a permutation
	 * of 0..cacheSize-1 where 0 marks the next slot to reuse.
	 */
	private Image[] cachedImages;
	private short[] cachedIds;
	private short[] cacheAges;
	private byte[] cachedPalettes;
	private int[] cachedAlphas;

	public Config(String name) throws IOException {
		this.preloadCount = 0;
		this.cacheSize = 0;
		fileName = name;
		this.preloadCount = 0;
		this.cacheSize = 0;
		stream = new DataInputStream("".getClass().getResourceAsStream("/" + name));
		readHeader();
		// preloadCount is zero here, so readHeader returned right after the offsets and this reads
		// every entry in one pass.
		this.data = new byte[this.offsets[this.entryCount - 1]];
		this.stream.readFully(this.data);
		this.stream.close();
		("Bin Files " + name + " OK").toString();
	}
	
	public Config(String name, int preloadCount, int cacheCount) throws IOException {
		this.preloadCount = 0;
		this.cacheSize = 0;
		fileName = name;
		// Both counts are set before readHeader, which uses them to size the preload buffer and
		// the cache arrays.
		this.preloadCount = preloadCount;
		this.cacheSize = (short)cacheCount;
		stream = new DataInputStream("".getClass().getResourceAsStream("/" + name));
		readHeader();
		("Bin Files " + name + " OK").toString();
	}

	public Config() {
	}

	// Reads the header and data again after release, so a released pack can still be used.
	public final void load() {
		// offsets serves as the loaded flag: it is null only before a header is read or after
		// release.
		if (offsets != null) {
			return;
		}
		try {
			stream = new DataInputStream("".getClass().getResourceAsStream("/" + fileName));
			readHeader();
			// With preloading, readHeader has already filled data with the prefix, so only the
			// full-read case reads here.
			if (preloadCount <= 0) {
				data = new byte[offsets[entryCount - 1]];
				stream.readFully(data);
			}
			closeStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public final int getOffset(int index) {
		if (index >= 0 && index < entryCount) {
			return offsets[index];
		}
		return -1; //not found
	}

	public final byte[] getData() {
		return data;
	}

	public final void release() {
		clearCache();
		data = null;
		offsets = null;
	}

	private void readHeader() throws IOException {
		// Layout: key byte, count+key as an unsigned short, then one int per entry holding
		// offset+key*i. Key 5 and stored count 15 give 10 entries; a stored 1015 for entry 3 gives
		// offset 1000.
		key = stream.readUnsignedByte();
		entryCount = stream.readUnsignedShort() - key;
		offsets = new int[entryCount];
		for (int i = 0; i < entryCount; i++) {
			offsets[i] = stream.readInt() - key * i;
		}
		if (preloadCount <= 0) { // can this be <0?
			return;
		}
		// Only the first preloadCount entries are loaded into memory, so this needs preloadCount <
		// entryCount. The rest are read later through openStreamAt.
		data = new byte[offsets[preloadCount]];
		stream.readFully(data);

		// Preloaded bytes are stored with the key added, so it is subtracted here, wrapping modulo
		// 256.
		for (int i = 0; i < data.length; i++) {
			data[i] -= key;
		}
		if (cacheSize > 0) {
			this.cachedImages = new Image[cacheSize];
			cachedIds = new short[cacheSize];
			cacheAges = new short[cacheSize];
			cachedPalettes = new byte[cacheSize];
			cachedAlphas = new int[cacheSize];
			// Fills the new arrays with empty markers and the starting age order.
			clearCache();
		}
	}
	
	public final DataInputStream openStreamAt(int index) throws IOException {
		// Ensures offsets exist even after release.
		load();
		closeStream();
		stream = new DataInputStream("".getClass().getResourceAsStream("/" + fileName));
		// The header is 3 bytes plus 4 per entry, so with 10 entries entry i starts 43 +
		// offsets[i] bytes in. The stream stays in the field until the next openStreamAt or
		// closeStream.
		stream.skip((entryCount << 2) + 3 + offsets[index]);
		return stream;
	}

	public final void closeStream() {
		try {
			// Any exception, including one from a null stream, is ignored, so this can be called
			// at any time.
			stream.close();
		} catch (Exception e) {
		}
		stream = null;
	}

	public final void clearCache() {
		image = null;
		for (short slot = 0; slot < cacheSize; ++slot) {
			cachedIds[slot] = -1;
			// Ages start equal to the slot number, making slot 0 the first reused; ids of -1 never
			// match a non-negative image index.
			cacheAges[slot] = slot;
			cachedPalettes[slot] = -1;
			cachedAlphas[slot] = -1;
			cachedImages[slot] = null;
		}
	}

	public final Image getImage(int imageIndex, byte paletteIndex) {
		return this.getImageWithAlpha(imageIndex, paletteIndex, 100);
	}

	public final Image getImageWithAlpha(int imageIndex, byte paletteIndex, int alphaPercent) {
		return this.loadCachedImage(imageIndex, paletteIndex, alphaPercent);
	}

	public final Image select(int imageIndex) {
		return this.loadCachedImage(imageIndex, (byte)-1, 100);
	}

	private Image loadCachedImage(int imageIndex, byte paletteIndex, int alphaPercent) {
		load();
		image = null;
		if (cacheSize > 0) {
			short slot = 0;
			short found;
			while (true) {
				if (slot >= cacheSize) {
					// not cached: reuse the least recently used slot (age 0)
					short freeSlot = 0;
					// While ages stay a permutation, exactly one slot has age 0 and it is the
					// least recently used.
					for (short candidate = 0; candidate < cacheSize; ++candidate) {
						if (cacheAges[candidate] == 0) {
							freeSlot = candidate;
							break;
						}
					}
					cachedImages[freeSlot] = this.decodeImage(imageIndex, paletteIndex, alphaPercent);
					cachedIds[freeSlot] = (short)imageIndex;
					cachedPalettes[freeSlot] = paletteIndex;
					cachedAlphas[freeSlot] = alphaPercent;
					found = freeSlot;
					break;
				}
				// A hit needs the same image, palette and alpha, so one image recoloured two ways
				// takes two slots.
				if (cachedIds[slot] == imageIndex && cachedPalettes[slot] == paletteIndex && cachedAlphas[slot] == alphaPercent) {
					found = slot;
					break;
				}
				++slot;
			}
			short used = found;
			short oldAge = cacheAges[used];
			// The slot jumps to cacheSize, then every age above its old age drops by one, its own
			// included, ending at cacheSize-1. Ages [0,1,2] with slot 0 used become [2,0,1], so
			// slot 1 is reused next.
			cacheAges[used] = cacheSize;
			for (short other = 0; other < cacheSize; ++other) {
				if (cacheAges[other] > oldAge) {
					--cacheAges[other];
				}
			}
			image = cachedImages[used];
		} else {
			// Without a cache each call decodes again and returns a new image.
			image = this.decodeImage(imageIndex, paletteIndex, alphaPercent);
		}
		return image;
	}
	
	private Image decodeImage(int imageIndex, byte paletteIndex, int alphaPercent) {
		final String message;
		Image recolored = null;
		try {
			int offset = offsets[imageIndex];
			int length;
			// Length is the gap to the next offset, so imageIndex+1 must also be a valid entry; an
			// empty entry yields null.
			if ((length = offsets[imageIndex + 1] - offsets[imageIndex]) == 0) {
				return null;
			}
			// Negative palette decodes the stored bytes directly; recolour paths work on a copy
			// because the helpers rewrite the palette in place and data must stay unchanged for
			// later lookups.
			if (paletteIndex < 0) {
				recolored = Image.createImage(data, offset, length);
			} else {
				final byte[] array = new byte[length];
				System.arraycopy(data, offset, array, 0, length);
				// 100 is handled as grayscale before MenuScreen.palettes is consulted; a mode
				// outside 0..2 leaves recolored null.
				if (paletteIndex == 100) {
					recolored = Config.toGrayscale(array);
				} else {
					switch (MenuScreen.palettes[paletteIndex].mode) {
						case 0: { // replace black with one colour
							recolored = Config.recolorPalette(array, 0, MenuScreen.palettes[paletteIndex].color);
							break;
						}
						case 1: { // replace each listed colour
							recolored = Config.recolorPalettes(array, MenuScreen.palettes[paletteIndex].indices, MenuScreen.palettes[paletteIndex].values);
							break;
						}
						case 2: { // fill the whole palette
							recolored = Config.fillColor(array, MenuScreen.palettes[paletteIndex].color);
							break;
						}
					}
				}
			}
			if (alphaPercent != 100) {
				recolored = ImageUtil.applyAlpha(recolored, alphaPercent);
			}
		} catch (Exception ex) {
			// recolored is returned as it stood when the exception was thrown, null if no image
			// had been built yet.
			message = "ERR " + fileName;
			("createRawTemp @ " + imageIndex).toString();
			ex.printStackTrace();
		}
		return recolored;
	}
	
	/**
	 * Reads the big-endian int at bytes 20..23 of a given slice's PNG data
	 * 
	 * @param sliceId
	 */
	public final int getHeight(int sliceId) {
		if (sliceId >= preloadCount) {
			return 0;
		}
		int offset = offsets[sliceId];
		// A PNG's 8-byte signature plus the IHDR chunk's length and type fields put width at byte
		// 16 and height at 20; entries at or past preloadCount are not in data and give 0.
		return 0xFF & data[offset + 23] | (0xFF & data[offset + 22]) << 8 | (0xFF & data[offset + 21]) << 16 | (0xFF & data[offset + 20]) << 24;
	}
	
	/**
	 * Reads the big-endian int at bytes 16..19 of a given slice's PNG data
	 * 
	 * @param sliceId
	 */
	public final int getWidth(int sliceId) {
		if (sliceId >= preloadCount) {
			return 0;
		}
		int offset = offsets[sliceId];
		return 0xFF & data[offset + 19] | (0xFF & data[offset + 18]) << 8 | (0xFF & data[offset + 17]) << 16 | (0xFF & data[offset + 16]) << 24;
	}
	
	private static Image toGrayscale(final byte[] image) {
		Image grayscale = null;
		final int[] chunk = new int[3];
		locatePaletteChunk(image, chunk);
		for (int i = 0, address = chunk[0]; i < chunk[2]; ++i, address += 3) {
			// Each entry becomes the integer mean of its channels: (90,120,210) gives 140 for all
			// three.
			final byte value = (byte)(((0xFF & image[address]) + (0xFF & image[address + 1]) + (0xFF & image[address + 2])) / 3);
			image[address] = (image[address + 1] = (image[address + 2] = value));
		}
		// The palette bytes changed, so the stored CRC would no longer match the chunk.
		writeChunkCrc(image, chunk);
		try {
			grayscale = Image.createImage(image, 0, image.length);
		} catch (Exception e) {
			("getGrayImage  &&  " + e.toString()).toString();
			e.printStackTrace();
		}
		return grayscale;
	}
	
	private static Image fillColor(final byte[] image, final int color) {
		Image filledColor = null;
		final int[] chunk = new int[3];
		locatePaletteChunk(image, chunk);
		for (int i = 0, address = chunk[0]; i < chunk[2]; ++i, address += 3) {
			// color is 0xRRGGBB: 0x3366CC writes 0x33, 0x66, 0xCC into every entry.
			image[address] = (byte)(color >> 16);
			image[address + 1] = (byte)(color >> 8);
			image[address + 2] = (byte)color;
		}
		writeChunkCrc(image, chunk);
		try {
			filledColor = Image.createImage(image, 0, image.length);
		} catch (Exception e) {
			("getGrayImage  &&  " + e.toString()).toString();
			e.printStackTrace();
		}
		return filledColor;
	}
	
	private static Image recolorPalettes(final byte[] image, final int[] colors, final int[] replacements) {
		Image recolored = null;
		final int[] chunk = new int[3];
		locatePaletteChunk(image, chunk);
		// Pairs are matched by index; each changes at most one entry, and a colour written by an
		// earlier pair can be matched again by a later one.
		for (int i = 0; i < colors.length; ++i) {
			replacePaletteColor(image, chunk, colors[i], replacements[i]);
		}
		writeChunkCrc(image, chunk);
		try {
			recolored = Image.createImage(image, 0, image.length);
		} catch (Exception e) {
			("getPalettedImage  &&  " + e.toString()).toString();
			e.printStackTrace();
		}
		return recolored;
	}
	
	private static Image recolorPalette(final byte[] image, final int color1, final int color2) {
		Image recolored = null;
		final int[] chunk = new int[3];
		locatePaletteChunk(image, chunk);
		replacePaletteColor(image, chunk, color1, color2);
		writeChunkCrc(image, chunk);
		try {
			recolored = Image.createImage(image, 0, image.length);
		} catch (Exception e) {
			("getPalettedImage  &&  " + e.toString()).toString();
			e.printStackTrace();
		}
		return recolored;
	}
	
	private static void locatePaletteChunk(final byte[] png, final int[] chunk) {
		int position; // to PLTE chunk
		// Chunks follow the 8-byte signature as length, type, data and CRC, so the next is
		// length+12 further on. A PNG with no PLTE chunk runs past the array end and throws.
		for (position = 8; png[position + 4] != 80 || png[position + 5] != 76 || png[position + 6] != 84 || png[position + 7] != 69;
				position += readBigEndianInt(png, position) + 8 + 4) {}
		final int chunkLength = readBigEndianInt(png, position);
		// Holds data start, CRC position and entry count; a 48-byte palette gives 16 entries.
		chunk[2] = chunkLength / 3;
		chunk[0] = position + 8;
		chunk[1] = position + 8 + chunkLength;
	}
	
	//big endian :\
	private static int readBigEndianInt(final byte[] bytes, final int position) {
		return (0xFF & bytes[position]) << 24 | (0xFF & bytes[position + 1]) << 16 | (0xFF & bytes[position + 2]) << 8
				| (0xFF & bytes[position + 3]);
	}
	
	private static void replacePaletteColor(final byte[] png, final int[] chunk, final int from, final int to) {
		final byte red = (byte)(from >> 16);
		final byte green = (byte)(from >> 8);
		final byte blue = (byte)from;
		for (int i = 0, address = chunk[0]; i < chunk[2]; ++i, address += 3) {
			// Only the first entry equal to from changes; identical later entries keep their
			// colour.
			if (red == png[address] && green == png[address + 1] && blue == png[address + 2]) {
				png[address] = (byte)(to >> 16);
				png[address + 1] = (byte)(to >> 8);
				png[address + 2] = (byte)to;
				break;
			}
		}
	}
	
	// recomputes the CRC-32 of the PLTE chunk (type and data)
	private static void writeChunkCrc(final byte[] png, final int[] chunk) {
		int value = -1; //*0xFFFFFFFF
		int address = chunk[0] - 4;
		// The CRC covers the 4 type bytes before the data plus the entries, leaving out the length
		// field as PNG specifies.
		final int length = chunk[2] * 3 + 4;
		final int[] table = new int[256];
		// Standard reflected CRC-32 table, rebuilt on every call.
		for (int i = 0; i < 256; i++) {
			int val = i;
			for (int k = 0; k < 8; k++) {
				if ((val & 1) == 1) {
					val = 0xEDB88320 ^ val >>> 1;
				} else {
					val >>>= 1;
				}
			}
			table[i] = val;
		}
		for (int i = address; i < length + address; i++) {
			value = table[(value ^ png[i]) & 0xff] ^ value >>> 8;
		}
		//*invert bits
		value = ~value;
		// Stored big-endian in the 4 bytes right after the palette data.
		png[chunk[1]] = (byte)(value >>> 24);
		png[chunk[1] + 1] = (byte)(value >> 16);
		png[chunk[1] + 2] = (byte)(value >> 8);
		png[chunk[1] + 3] = (byte)value;
	}
}
