/*
 * Checks the return codes PelnofenFpIDCard gives against the shadowed reader. A good connect or
 * read gives 0. A failed connect gives 1, as with no stored address or the reader switched off. A
 * read with no open connection gives -99, and a read that gets no complete card in time gives
 * -100. The last test calls IDCardReader.decode directly on truncated input. State lives in the
 * shadow's static fields and in the "data" preferences, so tests that need a card set both through
 * readerWithCard first.
 */
package cn.com.pelnofen.aratekfpidcardjar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.RuntimeEnvironment.getApplication;

import android.content.Context;

import cn.com.pelnofen.idcard.IDCard;
import cn.com.pelnofen.idcard.IDCardReader;
import cn.com.pelnofen.stubs.ShadowCardReaderSocket;
import cn.com.pelnofen.util.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCardReaderSocket.class)
public class PelnofenFpIDCardTest {

	/**
	 * Resets the shadow's card and card-leaving flag, and stores the address before the reader is
	 * constructed. A null cardFile means an empty reader.
	 */
	private PelnofenFpIDCard readerWithCard(String cardFile) throws Exception {
		ShadowCardReaderSocket.switchOn(ShadowCardReaderSocket.ADDRESS, cardFile);
		getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
				.putString("btaddress", ShadowCardReaderSocket.ADDRESS).commit();
		return new PelnofenFpIDCard(getApplication());
	}

	@Test
	public void readsCardEndToEndAndReconnects() throws Exception {
		PelnofenFpIDCard reader = readerWithCard("stubs/card.properties");
		assertEquals(0, reader.connectDevice());
		Result result = reader.readIDCardInfo(5000);
		assertEquals(0, result.error);
		IDCard card = (IDCard) result.data;
		assertEquals("张伟", card.name);
		assertEquals("1", card.sex);
		assertEquals("01", card.nation);
		assertEquals("19900307", card.birthday);
		assertEquals("北京市东城区景山前街4号", card.address);
		assertEquals("11010119900307123X", card.idNumber);
		assertEquals("北京市公安局东城分局", card.issuer);
		assertEquals("20150610", card.validFrom);
		assertEquals("20350610", card.validTo);
		assertArrayEquals(ShadowCardReaderSocket.photo(), card.photo);
		reader.disConnectDevice();
		// After disConnectDevice a read gives -99, as before any connect. The next connectDevice
		// succeeds because the shadow's connect sets open again on the reused socket.
		assertEquals(-99, reader.readIDCardInfo(1000).error);
		assertEquals(0, reader.connectDevice());
		reader.disConnectDevice();
		// Once switched off, the shadow's connect throws IOException, which connectDevice reports
		// as 1. The read that follows finds no connection and gives -99.
		ShadowCardReaderSocket.switchOff();
		assertEquals(1, reader.connectDevice());
		assertEquals(-99, reader.readIDCardInfo(1000).error);
	}

	@Test
	public void cardLeavingDuringReadIsNotTheEarlierCard() throws Exception {
		PelnofenFpIDCard reader = readerWithCard("stubs/card.properties");
		assertEquals(0, reader.connectDevice());
		assertEquals(0, reader.readIDCardInfo(5000).error);
		// The flagged READ replies with only the 4 length bytes and then clears the card. Those
		// bytes declare a 256-byte text block (128 characters in UTF-16LE) and a 1024-byte photo,
		// neither of which follows. The read must then end with -100 instead of returning the
		// earlier card.
		ShadowCardReaderSocket.takeCardDuringRead();
		assertEquals(-100, reader.readIDCardInfo(2000).error);
	}

	@Test
	public void connectWithoutStoredAddressFails() {
		assertEquals(1, new PelnofenFpIDCard(getApplication()).connectDevice());
	}

	@Test
	public void readBeforeConnectGivesMinus99() {
		assertEquals(-99, new PelnofenFpIDCard(getApplication()).readIDCardInfo(1000).error);
	}

	@Test
	public void noCardOnReaderTimesOut() throws Exception {
		// With card null, the shadow answers every command with SW3 0x80. Connect still succeeds,
		// but the read gives -100 after the 1000 timeout.
		PelnofenFpIDCard reader = readerWithCard(null);
		assertEquals(0, reader.connectDevice());
		assertEquals(-100, reader.readIDCardInfo(1000).error);
	}

	@Test
	public void decodeOfShortRawFails() {
		IDCardReader decoder = new IDCardReader(getApplication());
		assertEquals(-1, decoder.decode(new byte[0]).error);
		// These five bytes declare a 256-byte text block (0x01 0x00) and a 1024-byte photo (0x04
		// 0x00), far more than the 1 byte that follows. The empty array fails the under-4 check.
		assertEquals(-1, decoder.decode(new byte[] { 1, 0, 4, 0, 0 }).error);
	}
}
