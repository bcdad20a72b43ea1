package com.brivevik.mydialogint;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brivevik.mydialogint.utils.Constantfile;
import com.brivevik.mydialogint.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs as a Thread, so the caller constructs it and calls start(). Results reach the caller's
 * thread only through mHandler, never as a return value.
 */
public class API_GetQuestion extends Thread {
    private HttpClient httpClient;
    /**
     * Created only on the network path of run. It stays null when the cached file is used.
     */
    public HttpParams httpParameters;
    private HttpGet HttpGet;
    Handler mHandler;
    Context context;
    MMR MMR;
    JSONObject jsonObject;
    JSONArray jsonArray, jsonArray1;
    /**
     * b and msg are created once at the start of run. Whichever branch finishes sets the "msg" int
     * on this bundle and sends this message.
     */
    Bundle b;
    Message msg;
    String retSrc;

    File file, file2, dirfile;
    String nname, oname;
    /**
     * Collects the HTTP body line by line. The same text is written to the cache and then parsed.
     */
    StringBuilder builder = new StringBuilder();
    /**
     * Cached lines are appended with their line breaks dropped. JSON treats those breaks as
     * whitespace between tokens, so well-formed cached JSON parses to the same object.
     */
    String readedStr = "";
    /**
     * Set from MMR in the constructor and cleared in run's finally block.
     */
    String emailId = null;
    String id;

    /**
     * Runs on the caller's thread before start(). It resets MMR.filecount to -1, so readers of MMR
     * see "no downloads" until readdata sets a new count. It also ensures the album directory
     * exists so run can create files in it.
     */
    public API_GetQuestion(Handler h, Context ct, String qid) {
        context = ct;
        mHandler = h;
        id = qid;
        vcFiles = new Vector();
        // The cast requires the application context to be an MMR instance. Otherwise it throws
        // ClassCastException here, before the thread starts.
        MMR = ((MMR) ct.getApplicationContext());
        MMR.filecount = -1;
        dirfile = new File(MMR.ALBUM_PATH2);
        if (!dirfile.exists()) {
            dirfile.mkdirs();
        }
        this.emailId = MMR.getUemail();
    }

    Vector vcFiles;

    @Override
    public void run() {
        msg = mHandler.obtainMessage();
        b = new Bundle();
        try {

            // The cache is keyed by MMR.LID. For example, LID "12" gives "quesitons_12.txt", and
            // the temporary name is "quesitons_12.txttp".
            nname = "quesitons_" + MMR.LID + ".txt";
            oname = nname + "tp";

            file = new File(MMR.ALBUM_PATH2, nname);
            file2 = new File(MMR.ALBUM_PATH2, oname);

            // A leftover temporary file is removed so the download path starts from an empty file.
            if (file2.exists()) {
                file2.delete();
            }

            // Cache hit: no network request is made and httpClient stays null.
            if (file.exists()) {
                Log.e("file", "exists");
                InputStream in = new BufferedInputStream(new FileInputStream(file));
                Log.e("run", ":1");
                BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String tmp = "";
                while ((tmp = br.readLine()) != null) {
                    readedStr += tmp;
                } // readedStr now holds the cached json data.
                br.close();
                in.close();
                Log.e("run", ":2");
                // If the cached text is not valid JSON, the exception goes to run's catch and the
                // Handler gets 100, not 101.
                jsonObject = new JSONObject(readedStr);
                Log.e("run", ":3");
                readdata();
                Log.e("run", ":4");
            } else {
                Log.e("file", MMR.getUid() + "not exists" + MMR.LID);
                httpParameters = new BasicHttpParams();
                // Connection and read timeouts, 6 mins
                HttpConnectionParams.setConnectionTimeout(httpParameters, 360000);
                // Both the connect and the read timeout are 360000 ms, which is 360 seconds or 6
                // minutes.
                HttpConnectionParams.setSoTimeout(httpParameters, 360000);
                HttpClientParams.setRedirecting(httpParameters, true);
                httpClient = new DefaultHttpClient(httpParameters);
                
                Log.e("vals", "http://" + Constantfile.getInstance().SERVER_HOST + ":8333/GetData.ashx?id=" + MMR.LID + "&userid=" + MMR.getUid());
                // The query string carries id=MMR.LID and userid=MMR.Uemail. The host comes from
                // Constantfile and the port is fixed at 8333.
                HttpGet = new HttpGet("http://" + Constantfile.getInstance().SERVER_HOST + ":8333/GetData.ashx?id=" + MMR.LID + "&userid=" + MMR.Uemail);
                HttpResponse httpResponse = httpClient.execute(HttpGet);

                // Any status other than 200 sends 100 and writes nothing. No cache file is
                // created, so the next run tries the network again.
                if (httpResponse.getStatusLine().getStatusCode() == 200) {

                    // No charset is given, so the platform default is used; on Android that is
                    // UTF-8, matching the UTF-8 used when the cache is written and read.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity()
                            .getContent()));
                    String line = reader.readLine();
                    while (line != null) {
                        builder.append(line);
                        line = reader.readLine();
                    }
                    reader.close();
                    // The body is written to the temporary name first. If the write fails, nothing
                    // is left under the cache name for a later run to read.
                    file2.createNewFile();
                    OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file2), "utf-8");
                    try {
                        osw.write(builder.toString());
                    } finally {
                        osw.close();
                    }

                    MMR.renameSDFile(MMR.ALBUM_PATH2, oname, nname);
                    // The text is cached before it is parsed. After the rename, a body that is not
                    // valid JSON stays under the cache name, and later runs take the cache path
                    // and send 100.
                    jsonObject = new JSONObject(builder.toString());
                    readdata();

                } else {
                    b.putInt("msg", 100);
                    msg.setData(b);
                    mHandler.sendMessage(msg);
                }
            }
        } catch (Exception e) {
            b.putInt("msg", 100);
            msg.setData(b);
            mHandler.sendMessage(msg);
        } finally {
            // Only the network path creates httpClient, so shutdown is skipped on the cache path.
            // It runs after success and after failure.
            if (httpClient != null) httpClient.getConnectionManager().shutdown();
            emailId = null;
        }
    }

    /**
     * Copies each named JSON array into its MMR field, in a fixed order. A missing key, a
     * non-array value or a bad element throws into the catch at the end. Fields assigned before
     * that point then hold the new data, and later fields keep whatever they held before.
     */
    void readdata() {
        Utils.getInstance().e("", "read data line 171  " + jsonObject.toString());
        try {
            int i, j, len, len1;

            // getJSONArray throws JSONException when the key is absent or not an array.
            // opt(i).toString() turns a JSON null into the string "null" rather than a Java null.
            jsonArray = jsonObject.getJSONArray("DQuestionID");
            len = jsonArray.length();
            MMR.DQuestionID = new String[len];
            for (i = 0; i < len; i++) {
                // For example, [5,"7"] becomes {"5","7"}: numbers and strings both become their
                // text.
                MMR.DQuestionID[i] = jsonArray.opt(i).toString();
            }
            jsonArray = jsonObject.getJSONArray("TpvaVideoType");
            len = jsonArray.length();
            MMR.TpvaVideoType = new String[len];
            for (i = 0; i < len; i++) {
                MMR.TpvaVideoType[i] = jsonArray.opt(i).toString();
            }
            jsonArray = jsonObject.getJSONArray("QuestionID");
            len = jsonArray.length();
            MMR.QuestionID = new String[len];
            for (i = 0; i < len; i++) {
                MMR.QuestionID[i] = jsonArray.opt(i).toString();
            }
            jsonArray = jsonObject.getJSONArray("Questionstext");
            len = jsonArray.length();
            MMR.Questionstext = new String[len];
            for (i = 0; i < len; i++) {
                MMR.Questionstext[i] = jsonArray.opt(i).toString();
            }
            jsonArray = jsonObject.getJSONArray("Questionskind");
            len = jsonArray.length();
            MMR.Questionskind = new String[len];
            for (i = 0; i < len; i++) {
                MMR.Questionskind[i] = jsonArray.opt(i).toString();
            }
            jsonArray = jsonObject.getJSONArray("AnswerRandom");
            len = jsonArray.length();
            MMR.AnswerRandom = new String[len];
            for (i = 0; i < len; i++) {
                MMR.AnswerRandom[i] = jsonArray.opt(i).toString();
            }
            // Only the length of AnswerSort is used. Every entry is set to "-1" whatever the JSON
            // holds.
            jsonArray = jsonObject.getJSONArray("AnswerSort");
            len = jsonArray.length();
            MMR.AnswerSort = new String[len];
            for (i = 0; i < len; i++) {
                MMR.AnswerSort[i] = "-1";
            }

            jsonArray = jsonObject.getJSONArray("AnswerDefaultOpen");
            len = jsonArray.length();
            MMR.AnswerDefaultOpen = new String[len];

            for (i = 0; i < len; i++) {
                MMR.AnswerDefaultOpen[i] = jsonArray.opt(i).toString();
            }

            // Nested lists become jagged String arrays whose rows may differ in length. An element
            // that is not itself an array fails the cast and ends in the 101 path.
            jsonArray = jsonObject.getJSONArray("AnswerGroup");
            len = jsonArray.length();
            MMR.AnswerGroup = new String[len][];
            for (i = 0; i < len; i++) {
                jsonArray1 = (JSONArray) jsonArray.opt(i);
                len1 = jsonArray1.length();
                MMR.AnswerGroup[i] = new String[len1];
                for (j = 0; j < len1; j++) {
                    MMR.AnswerGroup[i][j] = jsonArray1.opt(j).toString();
                }
            }
            jsonArray = jsonObject.getJSONArray("AnswerGroupOpen");
            len = jsonArray.length();
            MMR.AnswerGroupOpen = new String[len][];
            for (i = 0; i < len; i++) {
                jsonArray1 = (JSONArray) jsonArray.opt(i);
                MMR.AnswerGroupOpen[i] = new String[jsonArray1.length()];
                for (j = 0; j < jsonArray1.length(); j++) {
                    MMR.AnswerGroupOpen[i][j] = jsonArray1.opt(j).toString();
                }
            }
            jsonArray = jsonObject.getJSONArray("Answertext");
            len = jsonArray.length();
            MMR.Answertext = new String[jsonArray.length()][];
            for (i = 0; i < len; i++) {
                jsonArray1 = (JSONArray) jsonArray.opt(i);
                len1 = jsonArray1.length();
                MMR.Answertext[i] = new String[jsonArray1.length()];

                for (j = 0; j < len1; j++) {
                    MMR.Answertext[i][j] = jsonArray1.opt(j).toString();
                }
            }

            jsonArray = jsonObject.getJSONArray("AnswerCode");
            len = jsonArray.length();
            MMR.AnswerCode = new String[jsonArray.length()][];
            for (i = 0; i < len; i++) {
                jsonArray1 = (JSONArray) jsonArray.opt(i);
                MMR.AnswerCode[i] = new String[jsonArray1.length()];
                len1 = jsonArray1.length();
                for (j = 0; j < len1; j++) {

                    MMR.AnswerCode[i][j] = jsonArray1.opt(j).toString();
                }
            }
            jsonArray = jsonObject.getJSONArray("AnswerUrl");
            len = jsonArray.length();
            MMR.AnswerUrl = new String[jsonArray.length()][];
            for (i = 0; i < len; i++) {

                jsonArray1 = (JSONArray) jsonArray.opt(i);

                MMR.AnswerUrl[i] = new String[jsonArray1.length()];

                len1 = jsonArray1.length();
                for (j = 0; j < len1; j++) {
                    MMR.AnswerUrl[i][j] = jsonArray1.opt(j).toString();

                    // Remote answer files are queued for download
                    if ((MMR.AnswerUrl[i][j] != null) && (!MMR.AnswerUrl[i][j].equals(""))) {
                        if (MMR.AnswerUrl[i][j].startsWith("http://")) {

                            vcFiles.addElement(MMR.AnswerUrl[i][j]);

                        }
                    }
                }
            }

            // Move answers with codes "98" and then "99" to the end of each list
            for (i = 0; i < MMR.AnswerCode.length; i++) {

                // The loop is bounded by AnswerCode, and AnswerUrl and Answertext are indexed with
                // the same i. Those two must have at least as many rows, or the index throws and
                // the 101 path runs.
                String[] codeList = MMR.AnswerCode[i];
                String[] UrlList = MMR.AnswerUrl[i];
                String[] textList = MMR.Answertext[i];
                Log.e("code", "arr   :" + Arrays.toString(MMR.AnswerCode[i]));
                Log.e("url ", "arr   :" + Arrays.toString(MMR.AnswerUrl[i]));
                Log.e("text", "arr   :" + Arrays.toString(MMR.Answertext[i]));

                // The move is repeated once per "98" entry. Each pass looks the position up again
                // in the current codeList and applies that same position to the code, URL and text
                // rows, which keeps the three rows aligned.
                int count = Utils.getInstance().getNumberOfPositionFromArray(codeList, "98");

                if (count > 0) {

                    for (j = 0; j < count; j++) {

                        int pos = Utils.getInstance().getPositionFromArray(codeList, "98");
                        codeList = Utils.getInstance().MoveItemToLast(codeList, pos);
                        UrlList = Utils.getInstance().MoveItemToLast(UrlList, pos);
                        textList = Utils.getInstance().MoveItemToLast(textList, pos);

                        // The reordered rows are written back on every pass. The MMR fields
                        // therefore always match the local lists, even if a later step throws.
                        MMR.AnswerCode[i] = codeList;
                        MMR.AnswerUrl[i] = UrlList;
                        MMR.Answertext[i] = textList;

                        Log.e("code", "arr   :" + Arrays.toString(MMR.AnswerCode[i]));
                        Log.e("url ", "arr   :" + Arrays.toString(MMR.AnswerUrl[i]));
                        Log.e("text", "arr   :" + Arrays.toString(MMR.Answertext[i]));

                    }
                }

                // The "99" count is taken from codeList after the "98" pass. The "99" moves
                // therefore happen after all "98" moves, on the already reordered rows.
                int count1 = Utils.getInstance().getNumberOfPositionFromArray(codeList, "99");

                if (count1 > 0) {

                    for (j = 0; j < count1; j++) {

                        int pos1 = Utils.getInstance().getPositionFromArray(codeList, "99");
                        codeList = Utils.getInstance().MoveItemToLast(codeList, pos1);
                        UrlList = Utils.getInstance().MoveItemToLast(UrlList, pos1);
                        textList = Utils.getInstance().MoveItemToLast(textList, pos1);

                        MMR.AnswerCode[i] = codeList;
                        MMR.AnswerUrl[i] = UrlList;
                        MMR.Answertext[i] = textList;

                        Log.e("code", "arr   :" + Arrays.toString(MMR.AnswerCode[i]));
                        Log.e("url ", "arr   :" + Arrays.toString(MMR.AnswerUrl[i]));
                        Log.e("text", "arr   :" + Arrays.toString(MMR.Answertext[i]));
                    }

                }
            }

            // filecount -1 means nothing to download. Otherwise it is 0 and DownloadFile lists the
            // URLs; for example, two queued URLs give a DownloadFile of length 2 and filecount 0.
            if (vcFiles.size() == 0) {
                MMR.filecount = -1;
            } else {
                MMR.DownloadFile = new String[vcFiles.size()];
                vcFiles.copyInto(MMR.DownloadFile);
                MMR.filecount = 0;
            }

            // AnswerOption and AnswerOptionID are read after the reordering and are not moved with
            // the code, URL and text rows.
            jsonArray = jsonObject.getJSONArray("AnswerOption");
            len = jsonArray.length();
            MMR.AnswerOption = new String[jsonArray.length()][];
            for (i = 0; i < len; i++) {
                jsonArray1 = (JSONArray) jsonArray.opt(i);
                MMR.AnswerOption[i] = new String[jsonArray1.length()];
                len1 = jsonArray1.length();
                for (j = 0; j < len1; j++) {
                    MMR.AnswerOption[i][j] = jsonArray1.opt(j).toString();
                }
            }

            jsonArray = jsonObject.getJSONArray("AnswerOptionID");
            len = jsonArray.length();
            MMR.AnswerOptionID = new String[jsonArray.length()][];
            for (i = 0; i < len; i++) {
                jsonArray1 = (JSONArray) jsonArray.opt(i);
                MMR.AnswerOptionID[i] = new String[jsonArray1.length()];
                len1 = jsonArray1.length();
                for (j = 0; j < len1; j++) {
                    MMR.AnswerOptionID[i][j] = jsonArray1.opt(j).toString();
                }
            }

            jsonArray = jsonObject.getJSONArray("MinMultiValue");
            len = jsonArray.length();
            MMR.MinMultiValue = new String[jsonArray.length()];
            for (i = 0; i < len; i++) {
                MMR.MinMultiValue[i] = jsonArray.opt(i).toString();
            }
            jsonArray = jsonObject.getJSONArray("MaxMultiValue");
            len = jsonArray.length();
            MMR.MaxMultiValue = new String[jsonArray.length()];
            for (i = 0; i < len; i++) {
                MMR.MaxMultiValue[i] = jsonArray.opt(i).toString();
            }

            jsonArray = jsonObject.getJSONArray("IsLargeVideo");
            len = jsonArray.length();
            MMR.IsLargeVideo = new String[jsonArray.length()];
            for (i = 0; i < len; i++) {
                MMR.IsLargeVideo[i] = jsonArray.opt(i).toString();
            }

            jsonArray = jsonObject.getJSONArray("BVDMInValue");
            len = jsonArray.length();
            MMR.BVDMinValue = new String[jsonArray.length()];
            for (i = 0; i < len; i++) {
                // These single values are trimmed, so surrounding whitespace in the JSON strings
                // is dropped. The key "BVDMInValue" is stored in MMR.BVDMinValue.
                MMR.BVDMinValue[i] = jsonArray.opt(i).toString().trim();
            }
            jsonArray = jsonObject.getJSONArray("ThermoMeterRightValue");
            len = jsonArray.length();
            MMR.ThermoMeterRightValue = new String[jsonArray.length()];
            for (i = 0; i < len; i++) {
                MMR.ThermoMeterRightValue[i] = jsonArray.opt(i).toString().trim();
            }
            jsonArray = jsonObject.getJSONArray("ThermoMeterLeftValue");
            len = jsonArray.length();
            MMR.ThermoMeterLeftValue = new String[jsonArray.length()];
            for (i = 0; i < len; i++) {
                MMR.ThermoMeterLeftValue[i] = jsonArray.opt(i).toString().trim();
            }
            jsonArray = jsonObject.getJSONArray("SliderScaleLeftValue");
            len = jsonArray.length();
            MMR.SliderScaleLeftValue = new String[jsonArray.length()];
            for (i = 0; i < len; i++) {
                MMR.SliderScaleLeftValue[i] = jsonArray.opt(i).toString().trim();
            }
            jsonArray = jsonObject.getJSONArray("SliderScaleHighestNumber");
            len = jsonArray.length();
            MMR.SliderScaleHighestNumber = new String[jsonArray.length()];
            for (i = 0; i < len; i++) {
                MMR.SliderScaleHighestNumber[i] = jsonArray.opt(i).toString().trim();
            }
            jsonArray = jsonObject.getJSONArray("SliderScaleRightValue");
            len = jsonArray.length();
            MMR.SliderScaleRightValue = new String[jsonArray.length()];
            for (i = 0; i < len; i++) {
                MMR.SliderScaleRightValue[i] = jsonArray.opt(i).toString().trim();
            }
            jsonArray = jsonObject.getJSONArray("Language");
            // Only the first element is used. optString(0) gives an empty string when the array is
            // empty, so for example [" EN "] yields "en" before updateLanguage is called.
            MMR.Language = jsonArray.optString(0).trim().toLowerCase();
            Utils.getInstance().updateLanguage(MMR.Language);
            jsonArray = jsonObject.getJSONArray("IsPhotoMultiple");
            len = jsonArray.length();
            MMR.IsPhotoMultiple = new boolean[jsonArray.length()];
            for (i = 0; i < len; i++) {
                // The cast needs real JSON booleans. A string such as "true" or a JSON null fails
                // the cast and ends in the 101 path.
                MMR.IsPhotoMultiple[i] = (Boolean) (jsonArray.opt(i));
            }
            jsonArray = jsonObject.getJSONArray("PhotoMultipleCount");
            len = jsonArray.length();
            MMR.PhotoMultipleCount = new String[jsonArray.length()];
            for (i = 0; i < len; i++) {
                MMR.PhotoMultipleCount[i] = jsonArray.opt(i).toString().trim();
            }

            jsonArray = jsonObject.getJSONArray("BvdReplay");
            len = jsonArray.length();
            MMR.BvdReplay = new boolean[jsonArray.length()];
            for (i = 0; i < len; i++) {
                MMR.BvdReplay[i] = (Boolean) (jsonArray.opt(i));
            }
            // thermo meter dynamic

            jsonArray = jsonObject.getJSONArray("ThermoMeterDynamicLeft");
            // The dynamic thermometer lists follow the same jagged-array pattern as the answer
            // lists, with one row per element of the outer array.
            len = jsonArray.length();
            MMR.ThermoMeterDynamicLeft = new String[jsonArray.length()][];

            for (i = 0; i < len; i++) {
                jsonArray1 = (JSONArray) jsonArray.opt(i);
                MMR.ThermoMeterDynamicLeft[i] = new String[jsonArray1.length()];
                len1 = jsonArray1.length();
                for (j = 0; j < len1; j++) {
                    MMR.ThermoMeterDynamicLeft[i][j] = jsonArray1.opt(j).toString();

                }
            }

            jsonArray = jsonObject.getJSONArray("ThermoMeterDynamicRight");
            len = jsonArray.length();
            MMR.ThermoMeterDynamicRight = new String[jsonArray.length()][];

            for (i = 0; i < len; i++) {
                jsonArray1 = (JSONArray) jsonArray.opt(i);
                MMR.ThermoMeterDynamicRight[i] = new String[jsonArray1.length()];
                len1 = jsonArray1.length();
                for (j = 0; j < len1; j++) {
                    MMR.ThermoMeterDynamicRight[i][j] = jsonArray1.opt(j).toString();

                }
            }

            jsonArray = jsonObject.getJSONArray("ThermoDynamicCount");
            len = jsonArray.length();
            MMR.ThermoDynamicCount = new String[jsonArray.length()][];

            for (i = 0; i < len; i++) {
                jsonArray1 = (JSONArray) jsonArray.opt(i);
                MMR.ThermoDynamicCount[i] = new String[jsonArray1.length()];
                len1 = jsonArray1.length();
                for (j = 0; j < len1; j++) {
                    MMR.ThermoDynamicCount[i][j] = jsonArray1.opt(j).toString();

                }
            }

            /* Slider scale dynamic */

            jsonArray = jsonObject.getJSONArray("SliderScaleDynamicLeft");
            // The dynamic slider lists use the same row-per-element layout as the thermometer
            // lists above.
            len = jsonArray.length();
            MMR.SliderScaleDynamicLeft = new String[jsonArray.length()][];

            for (i = 0; i < len; i++) {
                jsonArray1 = (JSONArray) jsonArray.opt(i);
                MMR.SliderScaleDynamicLeft[i] = new String[jsonArray1.length()];
                len1 = jsonArray1.length();
                for (j = 0; j < len1; j++) {
                    MMR.SliderScaleDynamicLeft[i][j] = jsonArray1.opt(j).toString();

                }
            }

            jsonArray = jsonObject.getJSONArray("SliderScaleDynamicRight");
            len = jsonArray.length();
            MMR.SliderScaleDynamicRight = new String[jsonArray.length()][];

            for (i = 0; i < len; i++) {
                jsonArray1 = (JSONArray) jsonArray.opt(i);
                MMR.SliderScaleDynamicRight[i] = new String[jsonArray1.length()];
                len1 = jsonArray1.length();
                for (j = 0; j < len1; j++) {
                    MMR.SliderScaleDynamicRight[i][j] = jsonArray1.opt(j).toString();

                }
            }

            jsonArray = jsonObject.getJSONArray("SliderScaleDynamicHighestNumber");
            len = jsonArray.length();
            MMR.SliderScaleDynamicHighestNumber = new String[jsonArray.length()][];

            for (i = 0; i < len; i++) {
                jsonArray1 = (JSONArray) jsonArray.opt(i);
                MMR.SliderScaleDynamicHighestNumber[i] = new String[jsonArray1.length()];
                len1 = jsonArray1.length();
                for (j = 0; j < len1; j++) {
                    MMR.SliderScaleDynamicHighestNumber[i][j] = jsonArray1.opt(j).toString();

                }
            }

            // Success is reported only after every key has been parsed, so a 1 means every MMR
            // field in this method was refreshed.
            b.putInt("msg", 1);
            msg.setData(b);
            mHandler.sendMessage(msg);

        } catch (Exception e) {
            // Any failure in readdata is reported as 101, which lets the caller tell a parse or
            // shape error apart from a read or fetch error (100).
            Utils.getInstance().e("", "Exception --- Getquestion " + e.getMessage());

            e.printStackTrace();
            b.putInt("msg", 101);
            msg.setData(b);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Copies the whole stream into memory in chunks of up to 1024 bytes until read returns -1,
     * then closes the stream and returns the bytes. For example, 2500 bytes might arrive as reads
     * of 1024, 1024 and 452.
     */
    public static byte[] readStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        inStream.close();
        return outStream.toByteArray();
    }

}
