/*
 * Stand-in for the Bluetooth ID card reader, a device that is not rebuilt here. It is a
 * Robolectric shadow of BluetoothSocket: with @Config(shadows = ShadowCardReaderSocket.class) the
 * socket that PelnofenFpIDCard opens reaches this reader in-process. The card on the reader comes
 * from a UTF-8 properties file; its photo block is a plain placeholder.
 */
package cn.com.pelnofen.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import cn.com.pelnofen.aratekfpidcardjar.Command;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Properties;

@Implements(BluetoothSocket.class)
public class ShadowCardReaderSocket {
	public static final String ADDRESS = "00:11:22:AA:BB:CC";
	// The text block's fields and their widths in characters; "" is the reserved tail.
	private static final String[] KEYS = { "name", "sex", "nation", "birthday", "address", "idNumber",
			"issuer", "validFrom", "validTo", "" };
	private static final int[] WIDTHS = { 15, 1, 2, 8, 35, 18, 15, 8, 8, 18 };
	private static Properties card;
	private static boolean on;
	private static boolean cardLeaving;

	private final ByteArrayOutputStream replies = new ByteArrayOutputStream();
	private boolean open;

	/**
	 * Switches the reader on at address, with the card in cardFile on it, or none when cardFile is
	 * null or empty. The adapter is enabled and the device at address accepts pairing.
	 */
	public static void switchOn(String address, String cardFile) throws IOException {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter.getRemoteDevice(address)).setCreatedBond(true);
		on = true;
		cardLeaving = false;
		card = null;
		if (cardFile != null && !cardFile.isEmpty()) {
			card = new Properties();
			try (Reader in = new InputStreamReader(new FileInputStream(cardFile), StandardCharsets.UTF_8)) {
				card.load(in);
			}
		}
	}

	/** Takes the reader out of range: connects fail. */
	public static void switchOff() {
		on = false;
	}

	/** The card leaves during the next READ, whose reply then holds only the data's two lengths. */
	public static void takeCardDuringRead() {
		cardLeaving = true;
	}

	/** The photo block the reader sends, 1024 bytes. */
	public static byte[] photo() {
		byte[] photo = new byte[1024];
		for (int i = 0; i < photo.length; i++)
			photo[i] = (byte) (i * 7);
		return photo;
	}

	// Robolectric hands out the same socket for every connect, so connect opens it again after a close.
	@Implementation
	protected void connect() throws IOException {
		if (!on)
			throw new IOException("reader out of range");
		open = true;
		replies.reset();
	}

	@Implementation
	protected void close() {
		open = false;
	}

	@Implementation
	protected InputStream getInputStream() {
		return new InputStream() {
			@Override
			public int read() {
				byte[] one = new byte[1];
				return read(one, 0, 1) == 1 ? one[0] & 0xFF : -1;
			}

			// Hands over all queued reply bytes that fit.
			@Override
			public int read(byte[] b, int off, int len) {
				synchronized (replies) {
					byte[] queued = replies.toByteArray();
					int n = Math.min(len, queued.length);
					System.arraycopy(queued, 0, b, off, n);
					replies.reset();
					replies.write(queued, n, queued.length - n);
					return n;
				}
			}

			@Override
			public int available() {
				synchronized (replies) {
					return replies.size();
				}
			}
		};
	}

	@Implementation
	protected OutputStream getOutputStream() {
		return new OutputStream() {
			// Single bytes are not frames: ignored.
			@Override
			public void write(int b) throws IOException {
				if (!open)
					throw new IOException("socket closed");
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				if (!open)
					throw new IOException("socket closed");
				if (len > 7 && isFrame(b, off, len))
					answer((b[off + 7] & 0xFF) << 8 | (b[off + 8] & 0xFF));
			}
		};
	}

	private static boolean isFrame(byte[] b, int off, int len) {
		for (int i = 0; i < Command.PACKAGE_HEAD.length; i++)
			if (b[off + i] != Command.PACKAGE_HEAD[i])
				return false;
		return ((b[off + 5] & 0xFF) << 8 | (b[off + 6] & 0xFF)) == len - 7 && xor(b, off + 5, off + len) == 0;
	}

	private static int xor(byte[] b, int from, int to) {
		int check = 0;
		for (int i = from; i < to; i++)
			check ^= b[i];
		return check;
	}

	private void answer(int command) {
		if (card == null)
			reply(0x80, new byte[0]);
		else if (command == 0x2001)
			reply(0x9F, new byte[0]);
		else if (command == 0x2002)
			reply(0x90, new byte[0]);
		else if (command == 0x3010 && cardLeaving) {
			reply(0x90, Arrays.copyOf(cardData(), 4));
			card = null;
		} else if (command == 0x3010)
			reply(0x90, cardData());
	}

	private static byte[] cardData() {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < KEYS.length; i++) {
			String value = card.getProperty(KEYS[i], "");
			text.append(value);
			for (int pad = value.length(); pad < WIDTHS[i]; pad++)
				text.append(' ');
		}
		byte[] textBlock = text.toString().getBytes(StandardCharsets.UTF_16LE);
		byte[] photo = photo();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		data.write(textBlock.length >> 8);
		data.write(textBlock.length);
		data.write(photo.length >> 8);
		data.write(photo.length);
		data.writeBytes(textBlock);
		data.writeBytes(photo);
		return data.toByteArray();
	}

	// Frame: head, 2-byte length of what follows it, SW1 SW2 SW3, data, XOR of length to data.
	private void reply(int sw3, byte[] data) {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.writeBytes(Command.PACKAGE_HEAD);
		int length = 3 + data.length + 1;
		frame.write(length >> 8);
		frame.write(length);
		frame.write(0);
		frame.write(0);
		frame.write(sw3);
		frame.writeBytes(data);
		byte[] body = frame.toByteArray();
		frame.write(xor(body, 5, body.length));
		synchronized (replies) {
			replies.writeBytes(frame.toByteArray());
		}
	}
}
