/*
 * Drives a card reader over a Bluetooth RFCOMM link. connectDevice opens a socket to the device
 * whose address is stored in shared preferences. readIDCardInfo calls readCard over and over until
 * a card decodes or time runs out, and disConnectDevice closes the streams and sockets. All of
 * these share inputStream, outputStream and connectStatus, so connectDevice must succeed before a
 * read can do anything; without a link, readIDCardInfo returns a Result with error -99. readCard
 * reports through Readflage and, on success, leaves the decoded card in mResult.
 */
package cn.com.pelnofen.aratekfpidcardjar;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.com.pelnofen.idcard.IDCardReader;
import cn.com.pelnofen.util.Result;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

public class PelnofenFpIDCard {
	
	private Context contex;	
	private BluetoothSocket mSocket = null;
	private BluetoothServerSocket mServer = null;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothDevice mDevice;
	/**
	 * The same UUID is used for the outgoing client socket and for the listening server record
	 * that connectDevice creates.
	 */
	private UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private InputStream inputStream;
	private OutputStream outputStream;
	private static final String TAG = "PelnofenFpIDCard";
	private static final int STATUS_DEVICE_DISCONNECTED = 0;
	private static final int STATUS_DEVICE_CONNECTED = 1;
	private static final int RESULT_SUCCESS = 0;
	private static final int RESULT_FAIL = 1;
	private int connectStatus;
	/**
	 * Outcome of the last readCard pass. 1 means decoded and -2 means no streams; -3, -4 and -5
	 * mean the find, select or read reply was rejected. -99 means an I/O error, an interruption,
	 * or that nothing else was set.
	 */
	private int Readflage = -99;
	
	private Result mResult;
	
	/**
	 * Leaves contex null, so connectDevice, which reads the stored address through it, needs the
	 * Context constructor.
	 */
	public PelnofenFpIDCard(){
		Log.i(TAG, getJarVersion());
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}
	
	public PelnofenFpIDCard(Context context){
		Log.i(TAG, getJarVersion());
		contex = context;
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}
	
	public String getJarVersion() {
		return Config.VERSION;
	}
	
	public int connectDevice(){
		/**
		 * first I determine is device already connected.
		 */
		if(connectStatus == STATUS_DEVICE_CONNECTED){
			// Probes the link by writing single bytes for two seconds. A failed write calls
			// disConnectDevice, which sets the status to disconnected, so the code below
			// reconnects.
			long startTime = System.currentTimeMillis();
			while(System.currentTimeMillis() - startTime < 2000){
				try {
					if(outputStream != null){
						outputStream.write(1);
					}else{
						break;
					}
				} catch (IOException e) {
					disConnectDevice();
				}
			}
			//after 2 sec we judge the status again.
			if(connectStatus == STATUS_DEVICE_CONNECTED){
				// already connected supply success.
				return RESULT_SUCCESS;
			}
		}
		/**
		 * if device is disconnect then reconnect and return the connect result.
		 * Read the device address from the shared preferences.
		 * If no address is stored, this method will return error code. 
		 */
		String address = contex.getSharedPreferences("data", Context.MODE_PRIVATE).getString("btaddress", "");
		if(TextUtils.isEmpty(address))
			return RESULT_FAIL;
		mDevice = mBluetoothAdapter.getRemoteDevice(address);
	//连接功能
		if(mDevice.getBondState() == BluetoothDevice.BOND_NONE){ 
			try { 
				// createBond is reached by reflection and bonding proceeds on its own. If the
				// state is still not BONDED at the next check, the call returns RESULT_FAIL and
				// can be retried later.
				Method creMethod = BluetoothDevice.class.getMethod("createBond"); 
				Log.d("smartshell", "未配对"); 
		         creMethod.invoke(mDevice); 
		     } catch (NoSuchMethodException e) { 
		         e.printStackTrace(); 
		     } catch (IllegalAccessException e) { 
		         e.printStackTrace(); 
		     } catch (IllegalArgumentException e) { 
		         e.printStackTrace(); 
		     } catch (InvocationTargetException e) { 
		         e.printStackTrace(); 
		     } 
		}
		if(mDevice.getBondState() == BluetoothDevice.BOND_BONDED){
			if(Config.DEBUG)
				Log.d("smartshell", "已配对设备"); 
			if(mBluetoothAdapter.isEnabled()){  
				if(Config.DEBUG)
					Log.d("smartshell", "设备连接"); 
		        if(Config.DEBUG)
			        Log.d(TAG, mDevice.getAddress()); 
			    try {  
			    	mSocket = mDevice.createRfcommSocketToServiceRecord(MY_UUID);
			        mServer = mBluetoothAdapter.listenUsingRfcommWithServiceRecord("myServerSocket", MY_UUID);  
			        mSocket.connect();
			        inputStream = mSocket.getInputStream();  
			        outputStream = mSocket.getOutputStream();
			    } catch (IOException connectException) {  
			    	connectStatus = STATUS_DEVICE_DISCONNECTED;
			    	// Streams of an earlier link would pass the check below, and this attempt's
			    	// sockets would stay open, so both are dropped.
			    	inputStream = null;
			    	outputStream = null;
			    	try {
			    		if(mSocket != null) mSocket.close();
			    		if(mServer != null) mServer.close();
			    	} catch (IOException e) {
			    		e.printStackTrace();
			    	}
			    }
			    // Success needs both streams. If the adapter is switched off, the socket code is
			    // skipped and the status stays as it was.
			    if(inputStream == null || outputStream == null){
			    	connectStatus = STATUS_DEVICE_DISCONNECTED;
			    }else{
			    	connectStatus = STATUS_DEVICE_CONNECTED;
			    	return RESULT_SUCCESS;
			    }
			}
			if(connectStatus == STATUS_DEVICE_CONNECTED){
				connectStatus = STATUS_DEVICE_CONNECTED;
				return RESULT_SUCCESS;
			}else{
				connectStatus = STATUS_DEVICE_DISCONNECTED;
				return RESULT_FAIL;
			} 
		}
		return RESULT_FAIL;
	}
	
	public void disConnectDevice(){
		if(connectStatus == STATUS_DEVICE_DISCONNECTED)
			return;
		try {
			if(inputStream == null || outputStream == null){
				connectStatus = STATUS_DEVICE_DISCONNECTED;
				return;
			}
			// Streams close before sockets. If any close throws, the status goes back to
			// connected, so a later call tries again.
			outputStream.close();
			inputStream.close();
			mSocket.close();
			mServer.close();
			connectStatus = STATUS_DEVICE_DISCONNECTED;
		} catch (IOException e) {
			connectStatus = STATUS_DEVICE_CONNECTED;
			e.printStackTrace();
		}
	}
	
	public Result readIDCardInfo(int timeout){
		if(connectStatus == STATUS_DEVICE_DISCONNECTED)
			return new Result(-99, null); 
		// A card decoded by an earlier call is not returned again.
		Readflage = -99;
		// timeout is in milliseconds and is checked only between passes. A pass that reaches the
		// read step sleeps 1400 to 1900 ms (200 + 200 + 1000, plus 500 more if needed), so a call
		// can run past timeout by up to one pass.
		long start = System.currentTimeMillis();
		while (System.currentTimeMillis() - start < timeout) {
			readCard();
			if(Readflage > 0){
				return mResult;
			}else if(Readflage == -5 || Readflage == -4 ||  Readflage == -3){
				continue;
			}else{
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					// Restores the interrupt flag and ends the loop, which leads to the -100
					// result.
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
		if(Readflage != 1){
			 if(Config.DEBUG)
         		Log.d(TAG, "Readflage="+Readflage );
			return new Result(-100, null);
		}
		return null;
	}
	
	private void readCard(){
		try {
			if(inputStream == null || outputStream == null){
				Readflage = -2;
				return;
			}
			int datalen = 0;
			byte[] tempData = new byte[2321];
			outputStream.write(Command.CMD_FIND); //寻卡
			Thread.sleep(200);  
			datalen = inputStream.read(tempData);
			// A reply is accepted when it has at least 11 bytes and byte 9 holds the expected
			// status; otherwise the pass stops with the flag for that step.
			if (datalen >= 11 && tempData[9] == (byte)0x9F) { 
				
					outputStream.write(Command.CMD_SELECT); 
					Thread.sleep(200);  
					datalen = inputStream.read(tempData);
					if (datalen >= 11 && tempData[9] == (byte)0x90) { 
						
							// Without a READ reply, the SELECT reply must not be taken for one.
							datalen = 0;
							outputStream.write(Command.CMD_READ); 
							// With no bytes after 1500 ms, datalen stays 0 and the flag becomes
							// -5.
							Thread.sleep(1000);  
							if(inputStream.available() > 0){
								datalen = inputStream.read(tempData);
							}
							else {
								Thread.sleep(500);  
								if(inputStream.available() > 0)
									datalen = inputStream.read(tempData);
							}
							if (datalen >= 11 && tempData[9] == (byte)0x90) { 
								// The payload starts at index 10 and leaves off the last byte: a
								// 1295-byte reply gives 1284 bytes to decode.
								byte[] raw = new byte[datalen - 11];
								System.arraycopy(tempData,10,raw,0,raw.length);
								IDCardReader r = new IDCardReader(contex);
								Result result = r.decode(raw);
								// A nonzero decode error leaves Readflage unchanged, so
								// readIDCardInfo treats it as a plain failure.
								if(result.error == 0){
									mResult = result;
									Readflage = 1;
								}
									
							}else{
								Readflage = -5;
							}
					}else{
						Readflage = -4;
					}
			}else{
				Readflage = -3;
			}
		} catch (IOException e) {
			Readflage = -99;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			Readflage = -99;
		}
	}
}
