/*
 * Downloads a news XML feed into the app cache directory, parses each newlist element into a News
 * item, and delivers the list to a callback. doInBackground calls parserNews, which first calls
 * getFile to clear the cache and download the feed, then parses the saved file with DOM. The list
 * field is filled on the background thread and read by onPostExecute on the UI thread.
 */
package com.lorrilor.network;

import android.content.Context;
import android.os.AsyncTask;

import com.lorrilor.R;
import com.lorrilor.custom_callback.News_Call_back;
import com.lorrilor.datastruct.News;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NewParser extends AsyncTask<Integer, Void, Void> {
    private List<News> list;
    private Context context;
    private News_Call_back news_call_back;

    public NewParser(Context context, News_Call_back news_call_back) {
        this.context = context;
        this.news_call_back = news_call_back;
    }


    /**
     * Deletes files in listing order, adding each file's length before deleting it, and stops once
     * the total reaches bytes. For files of 40, 70 and 30 bytes with bytes = 100, it deletes the
     * first two (40 + 70 = 110 ≥ 100) and keeps the third.
     */
    private static void cleanDir(File dir, long bytes) {

        long bytesDeleted = 0;
        File[] files = dir.listFiles();

        for (File file : files) {
            bytesDeleted += file.length();
            file.delete();

            if (bytesDeleted >= bytes) {
                break;
            }
        }
    }

    /**
     * Sums the lengths of the regular files directly in dir; subdirectories are neither counted
     * nor searched.
     */
    private static long getDirSize(File dir) {

        long size = 0;
        for (File file : dir.listFiles()) {
            if (file.isFile()) {
                size += file.length();
            }
        }
        return size;
    }


    public List<News> parserNews(Context context) {
        // A new list on each call, so repeated calls do not pile up items.
        list = new ArrayList<>();
        this.context = context;

        try {

            // Downloads on every call; because getFile empties the cache first, the cache never
            // holds a stale copy.
            getFile(context.getString(R.string.kessil_news_url), new File(context.getCacheDir(), "cacheFileAppeal.srl"));
            File fXmlFile = new File(context.getCacheDir(), "cacheFileAppeal.srl");
            // If the connection failed before the output stream was opened, no file exists and the
            // method returns an empty list.
            if (fXmlFile.exists()) {

                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                // do not resolve external entities from the downloaded file
                try {
                    dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException ignored) {
                }
                DocumentBuilder dBuilder = null;
                dBuilder = dbFactory.newDocumentBuilder();
                // Malformed XML throws here; the catch below returns the list, still empty at this
                // point.
                Document doc = dBuilder.parse(fXmlFile);
                doc.getDocumentElement().normalize();

                System.out.println("Root element :"
                        + doc.getDocumentElement().getNodeName());

                NodeList nList = doc.getElementsByTagName("newlist");

                System.out.println("----------------------------");

                for (int temp = 0; temp < nList.getLength(); temp++) {

                    Node nNode = nList.item(temp);

                    System.out.println("\nCurrent Element :"
                            + nNode.getNodeName());

                    if (nNode.getNodeType() == Node.ELEMENT_NODE) {

                        Element eElement = (Element) nNode;

                        // Takes the first time, title and goTo child of each element. A missing
                        // child makes item(0) null and throws, which ends the loop but keeps the
                        // items added before it.
                        News news = new News(eElement.getElementsByTagName("time").item(0).getTextContent(), eElement.getElementsByTagName("title").item(0).getTextContent(), eElement.getElementsByTagName("goTo").item(0).getTextContent());
                        list.add(news);
                        System.out.println("news time : " + eElement
                                .getElementsByTagName("time")
                                .item(0)
                                .getTextContent());

                        System.out.println("news title : " + eElement
                                .getElementsByTagName("title")
                                .item(0)
                                .getTextContent());

                        System.out.println("news url: " + eElement
                                .getElementsByTagName("goTo")
                                .item(0)
                                .getTextContent());

                    }
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Never null: any failure yields the empty or partly filled list.
        return list;
    }


    /**
     * Deletes every file in the cache dir, then streams url into dest in 512-byte chunks. On
     * failure dest may be partial.
     */
    private void getFile(String url, File dest) {
        File[] files = context.getCacheDir().listFiles();
        for (File file : files) {
            file.delete();
        }
        try (InputStream inputStream = new URL(url).openConnection().getInputStream();
             FileOutputStream fileOutputStream = new FileOutputStream(dest)) {
            int length = -1;
            byte[] buff = new byte[512];
            while ((length = inputStream.read(buff)) != -1) {
                fileOutputStream.write(buff, 0, length);
            }
            fileOutputStream.flush();
        } catch (MalformedURLException ex) {
            Logger.getLogger(NewParser.class.getName()).log(Level.SEVERE, null, ex);
        } catch (FileNotFoundException ex) {
            Logger.getLogger(NewParser.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(NewParser.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    protected Void doInBackground(Integer... integers) {
        parserNews(context);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Receives the list that parserNews built during doInBackground.
        news_call_back.onRequestComplete(list);
    }
}
