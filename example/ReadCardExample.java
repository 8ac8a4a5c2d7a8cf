/*
 * Drives PelnofenFpIDCard through one connect, read and disconnect against the shadowed Bluetooth
 * socket. It prints each return code and, after a successful read, every decoded card field. The
 * reader is switched on with a card file, and its address is stored in the "data" preferences
 * before the PelnofenFpIDCard is built.
 */
import static org.robolectric.RuntimeEnvironment.getApplication;

import android.content.Context;

import cn.com.pelnofen.aratekfpidcardjar.PelnofenFpIDCard;
import cn.com.pelnofen.idcard.IDCard;
import cn.com.pelnofen.stubs.ShadowCardReaderSocket;
import cn.com.pelnofen.util.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Reads the card on the reader stand-in as a host app would:
 * mvn -q test -Dtest=ReadCardExample -Dcard=stubs/card.properties [-Daddress=...]
 * -Dcard= with no value leaves the reader without a card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCardReaderSocket.class)
public class ReadCardExample {
	@Test
	public void readCard() throws Exception {
		// The card property defaults to the sample card file. Passing it empty makes switchOn load
		// no card, so the read returns an error and the field block is skipped.
		ShadowCardReaderSocket.switchOn(ShadowCardReaderSocket.ADDRESS,
				System.getProperty("card", "stubs/card.properties"));
		// The address property can point the library at another device. commit writes
		// synchronously, so the value is in place before the reader is constructed.
		getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
				.putString("btaddress", System.getProperty("address", ShadowCardReaderSocket.ADDRESS)).commit();

		PelnofenFpIDCard reader = new PelnofenFpIDCard(getApplication());
		System.out.println("version: " + reader.getJarVersion());
		System.out.println("connectDevice: " + reader.connectDevice());
		// With no card on the reader, the test class expects -100 here once the given timeout
		// passes.
		Result result = reader.readIDCardInfo(5000);
		System.out.println("readIDCardInfo: " + result.error);
		if (result.error == 0) {
			// data is an IDCard only when error is 0. photo is still the compressed block, so only
			// its length is printed.
			IDCard card = (IDCard) result.data;
			System.out.println("name: " + card.name);
			System.out.println("sex: " + card.sex);
			System.out.println("nation: " + card.nation);
			System.out.println("birthday: " + card.birthday);
			System.out.println("address: " + card.address);
			System.out.println("idNumber: " + card.idNumber);
			System.out.println("issuer: " + card.issuer);
			System.out.println("validFrom: " + card.validFrom);
			System.out.println("validTo: " + card.validTo);
			System.out.println("photo: " + card.photo.length + " bytes");
		}
		// This line is reached whether or not the read succeeded.
		reader.disConnectDevice();
		System.out.println("disConnectDevice: done");
	}
}
