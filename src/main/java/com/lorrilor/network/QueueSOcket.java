/*
 * Sends commands to one device over TCP, one queued item at a time. Callers enqueue items with put
 * or add into a bounded blocking queue. run takes them in order, opens a fresh socket for each
 * command item, writes the request bytes and, when a reply is wanted, reads it into a shared
 * buffer. The sent overloads and out share buffer, dataGet, res and responseArray: out resets and
 * sets dataGet, and each sent method reads it right after out returns to fill responseArray, which
 * run then serializes to JSON for the item's callback. Items are spaced at least 80 ms apart, and
 * a Stop_Object or an interrupt ends the loop.
 */
package com.lorrilor.network;

import android.util.Log;

import com.google.gson.Gson;
import com.lorrilor.datastruct.CommandPackage;
import com.lorrilor.datastruct.CommandSingle;
import com.lorrilor.datastruct.HelloObject;
import com.lorrilor.datastruct.Stop_Object;
import com.lorrilor.function.CmdFunction;
import com.lorrilor.value.Define_Value;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class QueueSOcket implements Runnable{
    private final int port = Define_Value.Default_Port;
    private final int QUEUESIZE = 128;
    /**
     * Only returned by getQueueSizeThresould; nothing in this class compares it against the
     * queue's size.
     */
    private final int QUEUESIZE_Thread = 102;
    /**
     * Connect timeout in milliseconds, used by all three sent overloads.
     */
    private final int connectTimeout = 2 * 1000 ;
    /**
     * Untyped so that one queue can carry CommandPackage, CommandSingle, byte[], Stop_Object and
     * HelloObject items; any other object is taken and only paced.
     */
    private final BlockingQueue queue;
    private String IP;
    /**
     * Starts at 256 bytes; sent(List) swaps in a 2048-byte array for a read package whose first
     * request has code 0x82, and nothing here shrinks it back, so later reads keep the larger
     * size.
     */
    private byte[] buffer;
    /**
     * Cleared at the start of every out call and set only when a reply is accepted; a skipped
     * request in sent(List) also clears it.
     */
    private boolean dataGet = false;
    /**
     * Holds the parsed reply, or for 0x82 requests the shared buffer itself rather than a copy.
     */
    byte[] res;
    private InetSocketAddress isa;
    private String responseStr = "";
    private Gson gson = new Gson();
    /**
     * Rebuilt by sent(List) and sent(byte[], int, boolean); the write-only overload leaves it
     * untouched.
     */
    private byte[][] responseArray;
    private CmdFunction commandFunc;
    /**
     * Set on every loop iteration; nothing in this class sets it back to false.
     */
    private boolean isRun = false;
    /**
     * Time the last callback-bearing or raw byte[] item finished; run measures the 80 ms gap from
     * it.
     */
    private long lastSent = 0;

  public QueueSOcket(String IP) {
      this.IP = IP;
      this.buffer = new byte[256];

      this.commandFunc = new CmdFunction();

      queue = new LinkedBlockingQueue(QUEUESIZE);
      // The host and port are fixed here, so every connection this worker makes goes to the same
      // endpoint.
      this.isa = new InetSocketAddress(IP,port);
  }

  public String getIP(){
      // Comes from the socket address, so it may be a resolved name rather than the IP string
      // given to the constructor.
      return this.isa.getHostName();
  }

  @Override
  public void run() {
      Log.d("go",IP+" Queue Start");
      try {
          while (true) {
              isRun = true;
              // Blocks while the queue is empty; an interrupt here jumps to the outer catch and
              // ends the loop.
              Object obj = queue.take();

              responseStr = "";

              if(obj instanceof CommandPackage){
                  CommandPackage commandPackage = (CommandPackage) obj;
                  if(commandPackage != null) {

                    List<byte[]> byteList = commandPackage.getData();
                      if(byteList != null) {
                          // Fills responseArray, which is serialized below once the package's
                          // requests are done.
                          sent(byteList,commandPackage.getRetry(),commandPackage.isRead());
                          if (commandPackage.getPackageCallback() != null) {

                              try {
                                  // Gson writes each byte[] slot as a JSON array of numbers; if
                                  // serialization throws, the callback still runs with the empty
                                  // string set above.
                                  responseStr = gson.toJson(responseArray);
                              } catch (Exception ex) {

                              }
                              // lastSent is only updated when a callback exists, so packages
                              // without one are paced from the previous item's time.
                              lastSent = System.currentTimeMillis();
                              Log.d("go", IP +" call back" + responseStr);
                              commandPackage.getPackageCallback().onRequestComplete(responseStr, this.IP);
                          }
                      }
                  }
              }else if(obj instanceof byte[]) {
                  // A raw byte array is written once over a new connection, with no reply read and
                  // no callback.
                  sent((byte[]) obj,false);
                  lastSent = System.currentTimeMillis();
              }else if(obj instanceof CommandSingle) {

                  CommandSingle commandSingle = (CommandSingle) obj;

                  sent(commandSingle.getData(),commandSingle.getRetry(),commandSingle.isRead());
  
                  if (commandSingle.getPackageCallback() != null) {

                      try {
                          responseStr = gson.toJson(responseArray);
                      } catch (Exception ex) {

                      }
                      lastSent = System.currentTimeMillis();
                      Log.d("go", IP +" call back" + responseStr);
                        commandSingle.getPackageCallback().onRequestComplete(responseStr, this.IP);
                  }
	            }
              else if(obj instanceof Stop_Object){
                  // Ends the loop; items still queued behind the stop object stay in the queue.
                  Log.d("go",IP+" put stop object");
                  break;
              }else if(obj instanceof HelloObject){
                  Log.d("go",IP+"hello user");
              }

              long currentTime = System.currentTimeMillis();

              // Example: if the last item finished at 1000 ms and now is 1030 ms, the thread
              // sleeps 50 ms; an interrupt during this sleep ends the loop.
              if(currentTime - lastSent < 80) {
                  Thread.sleep(80-(currentTime - lastSent));
              }
          }
      }catch (InterruptedException ex){
      }
      Log.d("go",isa.getHostName()+" Queset Stop");
  }

    /**
     * Blocks while 128 items are queued; if interrupted, the trace is printed and the object is
     * not enqueued.
     */
    public void put(Object obj){
      try {

          queue.put(obj);
      }catch (InterruptedException  ex){
          ex.printStackTrace();
      }
    }


    public void add(Object obj){
      try {
          // Throws when the queue is full, and the catch swallows it, so the object is dropped
          // without notice.
          queue.add(obj);
      }catch (Exception ex){
      }
    }

    /**
     * The write-only path: out is called once, and a read timeout is set only when a reply is
     * requested.
     */
    private void sent(byte[] data,boolean read) {
        BufferedInputStream is = null;
        BufferedOutputStream os = null;
        Socket socket = null;
        try {
            socket = new Socket();
            socket.connect(isa,connectTimeout);
            // After connect returns without an exception this is true; a failed connect goes to
            // the IOException catch instead.
            if(socket.isConnected()){
                if(read) {
                    socket.setSoTimeout(2 * 1000);
                }
                os = new BufferedOutputStream(socket.getOutputStream());
                is = new BufferedInputStream(socket.getInputStream());
                out(socket, is,os, data, 1, read);
            }

        } catch (java.io.IOException e) {
            e.printStackTrace();
            Log.d("go",IP+" connect fail");
        } finally {


            try {
                try {
                    // Each shutdown and close step has its own catch so a failure in one still
                    // lets the later steps run.
                    socket.shutdownInput();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                try {
                    socket.shutdownOutput();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception ex) {
                    }
                }
                if (os != null) {
                    try {
                        os.flush();
                        os.close();
                    }catch (Exception ex) {
                        
                    }
                }
                if(socket != null) {
                    socket.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
  	    
    }

  /**
   * All requests of a package share one connection. Byte 4 of each request is read as its command
   * code, so every request must be at least five bytes long.
   */
  private void sent(List<byte[]> array, int retryTime, boolean read) {
    BufferedInputStream is = null;
    BufferedOutputStream os = null;
    Socket socket = null;
    try {
      socket = new Socket();
      socket.connect(isa,connectTimeout);
      if(socket.isConnected()){

          if(read) {
              // A read package led by code 0x82 gets a 30 s read timeout and a 2048-byte buffer;
              // every other read package gets 2 s.
              if(array.size() > 0 && array.get(0)[4] == (byte) 0x82) {
                  socket.setSoTimeout(30 * 1000);

                  this.buffer = new byte[2048];
              }else {
                  socket.setSoTimeout(2 * 1000);
              }
          }

        os = new BufferedOutputStream(socket.getOutputStream());

          is = new BufferedInputStream(socket.getInputStream());

          // One slot per request, filled in order; a failed or skipped request leaves null.
          responseArray = new byte[array.size()][];
          int i = 0;
          // once set, every following request of this package is skipped
          boolean full_buffer = false;
          // Example with requests [A, B, C(0x78), D] where B gets no reply: slot 1 is null, so C
          // is skipped, and D is skipped too because full_buffer stays set, giving [A's reply,
          // null, null, null].
          for (byte[] data : array) {

              if (data[4] == (byte) 0x78) {
                  // A 0x78 request is skipped when any earlier response slot of this package is
                  // still null, and once skipped every later request of the package is skipped too.
                  for (int z = 0; z < i; ++z) {
                      if (responseArray[z] == null) {
                          full_buffer = true;
                          break;
                      }
                  }
              }
              try {
                  // Each request gets up to retryTime attempts on the same socket, with 100 ms
                  // between unanswered attempts.
                  for (int z = 0; z < retryTime; ++z) {
                      if(!full_buffer) {
                          boolean replied = out(socket, is, os, data, retryTime, read);
                          if (replied) {
                              Log.d("go", IP + " Read " + replied);
                              break;
                          } else {
                              Thread.sleep(100);
                          }
                      }else{
                          dataGet = false;
                          break;
                      }
                  }

                  if (dataGet) {
                      // 0x82 replies are stored raw, as a copy of the shared buffer that the next
                      // read overwrites.
                      if (data[4] != (byte) 0x82) {
                          // Non-0x82 slots hold the parsed form of the reply left in buffer by the
                          // last out call.
                          responseArray[i] = commandFunc.paserCmd(buffer);
                      }else {
                          responseArray[i] = buffer.clone();
                      }
                  } else {
                      responseArray[i] = null;
                  }
              } catch (InterruptedException e) {
                  e.printStackTrace();
                  Log.d("go", IP + " Read InterruptedException");
                  // kept so the worker's loop stops after this package
                  Thread.currentThread().interrupt();
              }

              try {
                  // Leaves 80 ms after every request of the package, the last one included, before
                  // the next request or the close.
                  Thread.sleep(80);
              } catch (InterruptedException e) {
                  e.printStackTrace();
                  Thread.currentThread().interrupt();
              }

              i++;
          }

      }else {
          // Unlike the failure paths, each slot here holds a one-byte zero array instead of null,
          // so the callback sees arrays rather than nulls.
          responseArray = new byte[array.size()][1];
      }
    } catch(java.io.IOException e) {
      e.printStackTrace();
      Log.d("go",IP+" connect fail");
      // no request reached the device, so no slot holds a reply
      responseArray = new byte[array.size()][];
    } finally {
        try {
            try {
                socket.shutdownInput();
            }catch (Exception ex){

            }
            try {
                socket.shutdownOutput();
            }catch (Exception ex){

            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {

                }
            }
            if (os != null) {
                try {
                    os.flush();
                    os.close();
                }catch (Exception ex) {

                }
            }
            if(socket != null) {
                socket.close();
            }
        }catch (IOException ex) {
            ex.printStackTrace();
        }
    }
  }

  /**
   * A single request on its own connection. The read timeout depends on byte 4: 0x76 gets 6 s,
   * 0x82 gets 30 s, others 2 s.
   */
  private void sent(byte[] data, int retryTime, boolean read) {
    BufferedInputStream is = null;
    BufferedOutputStream os = null;
    Socket socket = null;
    try {
      socket = new Socket();
      socket.connect(isa,connectTimeout);
      if(socket.isConnected()){

          if(read) {
              if(data[4] == (byte) 0x76) {
                  socket.setSoTimeout(6 * 1000);
              }else if(data[4] == (byte) 0x82) {
                  socket.setSoTimeout(30 * 1000);
              }else {
                  socket.setSoTimeout(2 * 1000);
              }
          }

          os = new BufferedOutputStream(socket.getOutputStream());
          is = new BufferedInputStream(socket.getInputStream());

          // One slot; unlike the package path, an accepted 0x82 reply is also passed through
          // paserCmd here.
          responseArray = new byte[1][];
          try {
              for (int z = 0; z < retryTime; ++z) {
                  boolean replied = out(socket, is, os, data, retryTime, read);
                  if (replied) {
                      Log.d("go", IP + " Read " + replied);
                      break;
                  }
                  Thread.sleep(100);
              }
              if (dataGet) {
                  responseArray[0] = commandFunc.paserCmd(buffer);
              } else {
                  responseArray[0] = null;
              }
          } catch (InterruptedException e) {
              e.printStackTrace();
              Log.d("go", IP + " Read InterruptedException");
              Thread.currentThread().interrupt();
          }

      }else {
          // Same one-byte zero slot as in the package path when the socket reports no connection.
          responseArray = new byte[1][1];
      }
    } catch(java.io.IOException e) {
      e.printStackTrace();
      Log.d("go",IP+" connect fail");
      // A failed connect leaves the single slot null.
      responseArray = new byte[1][];
    } finally {
        try {
            if(socket != null) {
                try {
                    socket.shutdownInput();
                }catch (Exception ex){

                }
                try {
                    socket.shutdownOutput();
                }catch (Exception ex){

                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {

                }
            }
            if (os != null) {
                try {
                    os.flush();
                    os.close();
                }catch (Exception ex) {

                }
            }
            if(socket != null) {
                socket.close();
            }
        }catch (IOException ex) {
            ex.printStackTrace();
        }
    }
  }

    public int getQueueDataSize(){
      return queue.size();
    }

    public boolean isRun() {
        return isRun;
    }

    public void clearQueue(){
      // Drops every pending item, including a Stop_Object that has not yet been taken.
      queue.clear();
    }

    public int getQueueSizeThresould() {
      return QUEUESIZE_Thread;
    }

    /**
     * Writes one request and, when read is set, waits 20 ms and reads until a reply is accepted or
     * rejected. The result is dataGet, which the sent methods also read directly; retryTime is not
     * used inside this method.
     */
    public boolean out(Socket socket,BufferedInputStream is, BufferedOutputStream os, byte[] data, int retryTime, boolean read) {
        int i = 0;
        dataGet = false;
        try {
            os.write(data);
            os.flush();
            if(read) {
                Thread.sleep(20);

                while (true) {

                    // Zeroing first keeps bytes from a longer earlier reply from being parsed
                    // together with a shorter new one.
                    Arrays.fill(buffer,(byte) 0x00);
                    // Reads of six bytes or fewer are discarded and the loop reads again; so is a
                    // non-0x82 reply that paserCmd turns into null.
                    if((i = is.read(buffer)) != -1) {
                        if(buffer != null) {
                            // For 0x82 any read over six bytes is accepted unparsed, and res
                            // points at the shared buffer, which is why sent(List) stores a clone.
                            if(data[4] == (byte) 0x82 && i > 6  ){

                                dataGet = true;
                                this.res = buffer;

                                break;

                            }else if(i > 6) {
                                res = commandFunc.paserCmd(buffer);
                                if(res != null) {
                                    // A reply that fails the format or command-type check stops
                                    // reading with false, so the caller's retry loop sends the
                                    // request again.
                                    if (commandFunc.checkFormat(res)) {
                                        if (commandFunc.checkCmdType(res, data)) {
                                            dataGet = true;
                                            break;
                                        } else {
                                            dataGet = false;
                                            break;
                                        }
                                    } else {
                                        dataGet = false;
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        // connection closed by the peer, nothing more to read
                        break;
                    }
                }
            }

          }catch (java.net.SocketTimeoutException e) {
            // A timeout returns false, leading to another attempt in the caller; the log shows
            // whatever bytes the buffer holds.
            e.printStackTrace();
            Log.d("go",IP+ " read timeout"+CmdFunction.bytesToHex(this.buffer));
        }catch (java.net.SocketException e) {
              Log.d("go",IP+"SocketException");
        }catch (java.io.IOException e){
            e.printStackTrace();
            Log.d("go","IOException");
        }catch (InterruptedException e){
            // Restores the interrupt flag so the sent method's next sleep throws and the worker
            // loop can stop.
            Thread.currentThread().interrupt();
        }catch (Exception ex){
            ex.printStackTrace();
            Log.d("go","Exception");
        }
        return dataGet;
    }
}
