/*
 * Pushes the phone's stored program lists to every known device over TCP, with one pooled task per
 * device. Sync reads the devices from mFunc, copies each device's flagged calibrations onto it,
 * then queues a SyncProgram runnable for it. Each runnable connects, and writeProgram walks
 * program slots 4 to 8, handing each slot's command list to sent. sent gives each command up to
 * retry tries through out, which writes the command and reads until a reply passes parsing, format
 * and type checks. The retry, waittime, commandImp and cmdFunction fields are shared by all worker
 * tasks.
 */
package com.lorrilor.function;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.lorrilor.command.CommandImp;
import com.lorrilor.database.CalibrationDAO;
import com.lorrilor.database.ProgramDAO;
import com.lorrilor.datastruct.Calibration;
import com.lorrilor.datastruct.Device;
import com.lorrilor.value.Define_Value;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class SyncFunc {
	/**
	 * Twice the core count; below JELLY_BEAN_MR1 getNumberOfCores returns 2, giving 4 threads.
	 */
	private final int NB_THREADS = 2 * getNumberOfCores();
	private Context mContext;
	private CommandImp commandImp;
	private CmdFunction cmdFunction;
	private Func mFunc;
	/**
	 * Each command gets at most this many write-and-read rounds in sent; with 3, the loop runs for
	 * j = 0, 1 and 2.
	 */
	int retry = 3;
	private String TAG = "go";
	/**
	 * Milliseconds used as both the connect timeout and the socket read timeout, so a read stalled
	 * past 2000 ms throws and out returns null.
	 */
	private int waittime = 2000;

	public SyncFunc(Context mContext) {
		super();
		this.mContext = mContext;
		commandImp = new CommandImp();
		cmdFunction = new CmdFunction();
		this.mFunc = FuncManager.getInstance().getFunc(null);
	}

	/**
	 * 功能描述 ：遍所有设备,写入编程列表
	 */
	public void Sync() {
		ExecutorService executor = Executors.newFixedThreadPool(NB_THREADS);
		List<Device> mList = mFunc.getAllDevice();

		CalibrationDAO dao = new CalibrationDAO(mContext);
		List<Calibration> gcList = null;
		for (final Device device : mList) {
			// Only calibrations with getGet() == 1 are copied onto the device, and this happens
			// before its task is queued.
			gcList = dao.getAll(device.getSn());
			if (gcList != null) {

				for (Calibration calibration : gcList) {
					if (calibration.getGet() == 1) {
						device.setCalibration(calibration.getPattern_number(),
								calibration.getCalibrationIntArray());
					}
				}
			}
			executor.execute(SyncProgram(device));
		}
		dao.close();
		Log.i(TAG, "Waiting for executor to terminate...");
		// shutdown lets queued tasks finish while the loop polls every 5 seconds, so Sync blocks
		// until every device is done; an interrupt just ends the wait.
		executor.shutdown();
		try {
			while (!executor.awaitTermination(5000, TimeUnit.MILLISECONDS)) {
				Log.i(TAG, "Waiting for executor to terminate...");
			}
		} catch (InterruptedException e) {
		}
	}

	private int getNumberOfCores() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return Runtime.getRuntime().availableProcessors();
		} else {
			return 2;
		}
	}

	private Runnable SyncProgram(final Device device) {
		return new Runnable() {

			@Override
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				Socket tcpSocket = null;
				BufferedOutputStream out = null;
				BufferedInputStream in = null;
				try {
					Log.d(TAG, device.getIp() + "try to connect");
					tcpSocket = new Socket();
					// The timeout is set before connect so that it already covers the first read.
					tcpSocket.setSoTimeout(waittime);
					tcpSocket.connect(
							new InetSocketAddress(device.getIp(), Define_Value.Default_Port),
							waittime);
					Log.d(TAG, device.getIp() + "scan connection success");
					in = new BufferedInputStream(tcpSocket.getInputStream());
					out = new BufferedOutputStream(tcpSocket.getOutputStream());
					// 写入编程指令

					writeProgram(device.getIp(), device, in, out);
					tcpSocket.close();
				} catch (ConnectException ce) {
					ce.printStackTrace();
				} catch (SocketException e1) {
					e1.printStackTrace();
				} catch (IOException e2) {
					e2.printStackTrace();
				} finally {
					// isConnected stays true after close, so this cleanup also runs after a normal
					// finish; each step has its own try so one failure does not skip the rest.
					if (tcpSocket != null && tcpSocket.isConnected())
						try {
							try {
								tcpSocket.shutdownInput();
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								tcpSocket.shutdownOutput();
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								in.close();
							} catch (Exception e) {
							}
							try {
								out.flush();
								out.close();
							} catch (Exception e) {
							}

							tcpSocket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}
			}
		};
	}

	private void writeProgram(String ip, Device device, BufferedInputStream in,
			BufferedOutputStream out) {

		ProgramDAO dao = new ProgramDAO(mContext);
		dao.getAll();
		dao.close();
		List<byte[]> bytelist = null;
		try {

			ProgramFunc programFunc = new ProgramFunc(mContext);
			// Five slots, 4 to 8; a slot with no saved data gets a delete command for number
			// progId - 3, e.g. slot 4 deletes 1.
			for (int progId = 4; progId <= 8; progId++) {
				bytelist = programFunc.getSaveProgramData(mContext, progId,
						device);
				if (bytelist == null) {

					bytelist = new ArrayList<byte[]>();
					bytelist.add(commandImp
							.Delete_the_user_define_program((byte) (progId - 3)));
				}
				sent(ip, bytelist, in, out);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns an array parallel to byteList, holding each parsed reply, or null where no valid
	 * reply came back.
	 */
	private byte[][] sent(String ip, List<byte[]> byteList,
			BufferedInputStream in, BufferedOutputStream out) {
		int i = 0;
		byte[] onecmd = null;
		byte[][] bytearray = null;
		try {
			bytearray = new byte[byteList.size()][];
			for (byte[] bytes : byteList) {
				try {
					int j = 0;
					for (; retry - j > 0; j++) {
						if ((onecmd = out(bytes, in, out)) != null) {
							Log.d(TAG, ip + " Read  true");
							Thread.sleep(50);
							break;
						}
					}

					if (onecmd != null) {
						// The accepted reply is passed through paserCmd a second time before it is
						// stored.
						bytearray[i++] = cmdFunction.paserCmd(onecmd);
					} else {
						bytearray[i++] = null;
					}
					// A pause of 80 ms between commands, on top of the 50 ms after a success.
					Thread.sleep(80);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, ip + " exception" + e.getMessage());
		}
		return bytearray;
	}

	/**
	 * Writes the command, waits 20 ms, then reads replies in chunks of up to 64 bytes.
	 */
	private byte[] out(byte[] bytes, BufferedInputStream in,
			BufferedOutputStream out) {
		int len = -1;
		byte[] buffer = new byte[64];
		try {
			out.write(bytes);

			out.flush();

			Thread.sleep(20);
			byte[] retrimBytes = null;
			// 读取直到收到格式和类型都匹配的回复
			while (true) {
				// Reads of 6 bytes or fewer are skipped and the loop reads again. Only the len
				// bytes of this read are parsed. A read that exceeds the socket timeout throws,
				// which ends the wait with null.
				if ((len = in.read(buffer)) > 6) {
					// 解析Cmd
					Log.d(TAG, CmdFunction.bytesToHex(buffer));
					if ((retrimBytes = cmdFunction.paserCmd(Arrays.copyOf(buffer, len))) != null) {
						boolean isProgData = cmdFunction.checkFormat(retrimBytes);
						if (isProgData) {
							// 判断CMD类型,与输入指令是否对应
							isProgData = cmdFunction.checkCmdType(retrimBytes,
									bytes);
						}
						if (isProgData) {
							return retrimBytes;
						}

					}
				} else if (len < 0) {
					// A negative length means the peer closed the stream, so the wait ends with
					// null.
					break;
				}

			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Reached on end of stream, on a read timeout or other IOException, or on interruption.
		return null;
	}
}
