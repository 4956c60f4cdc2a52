/*
 * Stand-in for Windows SWT's org.eclipse.swt.internal.win32.OS on Linux: the memory calls work on
 * a small int-addressed store (blocks keyed by base address, an address being base+offset), and the
 * window calls go to the modelling-tool stand-in's windows.
 */
package org.eclipse.swt.internal.win32;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.internal.ole.win32.COM;
import org.eclipse.swt.internal.ole.win32.COMObject;

import standin.ea.ModelTool;

public class OS {
	public static final int CP_UTF8 = 65001;

	static final TreeMap<Integer, byte[]> blocks = new TreeMap<>();
	static int nextAddress = 0x10000;

	/** The block holding address, from that address on, little-endian as on Windows. */
	protected static ByteBuffer buffer(int address) {
		Map.Entry<Integer, byte[]> block = blocks.floorEntry(address);
		int offset = address - block.getKey();
		return ByteBuffer.wrap(block.getValue(), offset, block.getValue().length - offset).slice().order(ByteOrder.LITTLE_ENDIAN);
	}

	public static int GlobalAlloc(int uFlags, int dwBytes) {
		int address = nextAddress;
		// a gap after each block keeps base+offset of one block from reaching the next
		nextAddress += (dwBytes + 23) & ~7;
		blocks.put(address, new byte[dwBytes]);
		return address;
	}

	public static int GlobalFree(int hMem) {
		blocks.remove(hMem);
		return 0;
	}

	public static void MoveMemory(int Destination, byte[] Source, int Length) {
		buffer(Destination).put(Source, 0, Length);
	}

	public static void MoveMemory(int Destination, int[] Source, int Length) {
		buffer(Destination).asIntBuffer().put(Source, 0, Length / 4);
	}

	public static void MoveMemory(byte[] Destination, int Source, int Length) {
		buffer(Source).get(Destination, 0, Length);
	}

	public static void MoveMemory(int[] Destination, int Source, int Length) {
		buffer(Source).asIntBuffer().get(Destination, 0, Length / 4);
	}

	/** Every code page is encoded as UTF-8, the only one the plug-in asks for. */
	public static int WideCharToMultiByte(int CodePage, int dwFlags, char[] lpWideCharStr, int cchWideChar, byte[] lpMultiByteStr, int cbMultiByte, byte[] lpDefaultChar, boolean[] lpUsedDefaultChar) {
		byte[] bytes = new String(lpWideCharStr, 0, cchWideChar).getBytes(StandardCharsets.UTF_8);
		if (cbMultiByte == 0) return bytes.length;
		int count = Math.min(bytes.length, cbMultiByte);
		System.arraycopy(bytes, 0, lpMultiByteStr, 0, count);
		return count;
	}

	public static int WideCharToMultiByte(int CodePage, int dwFlags, char[] lpWideCharStr, int cchWideChar, int lpMultiByteStr, int cbMultiByte, byte[] lpDefaultChar, boolean[] lpUsedDefaultChar) {
		byte[] bytes = new String(lpWideCharStr, 0, cchWideChar).getBytes(StandardCharsets.UTF_8);
		if (cbMultiByte == 0) return bytes.length;
		int count = Math.min(bytes.length, cbMultiByte);
		MoveMemory(lpMultiByteStr, bytes, count);
		return count;
	}

	/** An IStream over the block: Read (method3) reads on from its position, the last Release frees it when asked to. */
	public static int CreateStreamOnHGlobal(int hGlobal, boolean fDeleteOnRelease, int[] ppstm) {
		COMObject stream = new COMObject(new int[] {2, 0, 0, 3}) {
			int refCount = 1, position;
			@Override
			public int method1(int[] args) {
				return ++refCount;
			}
			@Override
			public int method2(int[] args) {
				if (--refCount == 0) {
					if (fDeleteOnRelease) GlobalFree(hGlobal);
					dispose();
				}
				return refCount;
			}
			@Override
			public int method3(int[] args) {
				byte[] block = blocks.get(hGlobal);
				int count = Math.min(args[1], block.length - position);
				MoveMemory(args[0], Arrays.copyOfRange(block, position, position + count), count);
				position += count;
				if (args[2] != 0) MoveMemory(args[2], new int[] {count}, 4);
				return COM.S_OK;
			}
		};
		ppstm[0] = stream.getAddress();
		return COM.S_OK;
	}

	public static boolean IsWindowVisible(int hWnd) {
		return ModelTool.isWindowVisible(hWnd);
	}

	public static void BringWindowToTop(int hWnd) {
		ModelTool.bringWindowToTop(hWnd);
	}
}
