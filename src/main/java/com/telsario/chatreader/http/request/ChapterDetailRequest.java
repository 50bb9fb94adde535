/*
 * Loads a chapter's detail from the server and keeps a local copy that can be read back without a
 * request. get stores the listener and issues the request. onSuccess checks the result code,
 * parses the detail object into ChapterDetailData, writes its raw JSON to a per-novel cache file,
 * and only then notifies the listener. Cache files hold the UTF-8 bytes in reverse order, so
 * saveChapterInfoToFile and getStringFromFile both reverse them, and both build the same path from
 * the novel ID and chapter code. Every cache path passes isInsideCacheDir before any file is
 * touched.
 */
package com.telsario.chatreader.http.request;

import android.util.Log;

import com.google.gson.Gson;
import com.telsario.chatreader.bean.ChapterDetailData;
import com.telsario.chatreader.utils.CommonUtils;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.telsario.pzlibrary.utils.StringUtil;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * @ClassName: ChapterDetailRequest
 * @Description: 章节详情
 */
public class ChapterDetailRequest extends PZAsynnClientJson {

    private static ChapterDetailRequest request;
    private ChapterDetailListener mListener = null;

    public static ChapterDetailRequest getInstance() {
        if (request == null) {
            request = new ChapterDetailRequest();
        }
        return request;
    }

    /**
     * action and params go unchanged to the base get. The listener replaces any earlier one on the
     * shared instance.
     */
    public RequestHandle get(String action, RequestParams params, ChapterDetailListener chapterDetailListener) {
        this.mListener = chapterDetailListener;
        return super.get(action, params);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        try {
            if (null == response) {
                sendFailMsg(statusCode, "数据加载失败");
                return;
            }
            JSONObject resultObject = (JSONObject) response.get("ret_result");
            int retCode = resultObject.getInt("ret_code");
            String retMessage = resultObject.getString("ret_message");
            // Unlike the bookmark requests, only ret_code 0 is a failure here. Any other code, for
            // example 2, goes on to read detail.
            if (retCode == 0) {
                sendFailMsg(retCode, retMessage);
                return;
            }

            if (response.isNull("detail")) {
                sendFailMsg(retCode, "章节详细信息为空");
                return;
            }

            JSONObject detailObject = (JSONObject) response.get("detail");

            Gson gson = new Gson();
            // The cache file is named from the parsed novelid and chapter code, not from the
            // request. Caching runs before success is called, so an unchecked error while caching
            // sends fail instead.
            ChapterDetailData chapterData = gson.fromJson(detailObject.toString(), ChapterDetailData.class);
            //缓存章节详情到本地
            saveChapterInfoToFile(chapterData.getNovelid(), chapterData.getChapterCode(), detailObject.toString());

            if (mListener != null) {
                mListener.success(retCode, chapterData);
            }
        } catch (JSONException e) {
            sendFailMsg(statusCode, "读取章节详情接口数据解析失败");
        } catch (Exception e) {
            sendFailMsg(statusCode, "读取章节详情接口数据解析失败");
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        sendFailMsg(statusCode, "读取章节详情接口数据解析失败");
    }

    private void sendFailMsg(int statusCode, String errorMsg) {
        if (mListener != null) {
            mListener.fail(statusCode, errorMsg);
        }
    }

    public interface ChapterDetailListener {
        void success(int retCode, ChapterDetailData detail);

        void fail(int statusCode, String errorMsg);
    }

    /**
     * <p>Title: getChapterInfoFromFile</p>
     * <p>Description:根据小说ID和章节编号从本地缓存获取章节详情</p>
     */
    public ChapterDetailData getChapterInfoFromFile(String novelid, String chapterCode) {

        ChapterDetailData chData = null;
        // For novelid "12" and chapterCode "3" this gives NOVEL_CACHEPATH + "12/3.chapt", the same
        // layout saveChapterInfoToFile writes.
        String filePath = CommonUtils.NOVEL_CACHEPATH + novelid + "/" + chapterCode + ".chapt";
        // Rejects IDs that would move the path out of the cache directory, for example a novelid
        // containing "..".
        if (!isInsideCacheDir(filePath)) {
            return null;
        }
        try {
            // A missing or zero-length file counts as no cache and yields null.
            if (!isFileExist(filePath)) {
                return null;
            }
            String result = getStringFromFile(filePath);
            chData = jsonParser(result);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return chData;
    }

    /**
     * <p>Title: getStringFromFile</p>
     * <p>Description:从本地文件读取内容，文件中的字节按逆序存放</p>
     *
     * @param filePath
     * @return
     * @throws UnsupportedEncodingException
     */
    public String getStringFromFile(String filePath) throws UnsupportedEncodingException {
        // Returns null if the file cannot be opened or read. Otherwise the reversal undoes the
        // write: stored bytes }1:"a"{ become {"a":1} before UTF-8 decoding.
        String content = null;
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(filePath);
            // The buffer is sized by available() and filled by a single read call.
            byte[] fileDataBuffer = new byte[fin.available()];
            fin.read(fileDataBuffer);

            byte[] tempByte = new byte[fileDataBuffer.length];
            for (int i = 0; i < fileDataBuffer.length; i++) {
                // Byte i moves to position length-1-i. Reversing the whole file restores
                // multi-byte UTF-8 sequences in their original order.
                tempByte[fileDataBuffer.length - i - 1] = fileDataBuffer[i];
            }
            content = new String(tempByte, "utf-8");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return content;
    }

    public boolean isFileExist(String filePath) {
        if (StringUtil.isBlank(filePath)) {
            return false;
        }

        File file = new File(filePath);
        // A file of length 0 is treated like a missing one.
        if (!file.exists() || file.length() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * 将新的章节详情按字节逆序写入本地文件
     *
     * @param newChapterDetail 新的章节详情
     */
    public void saveChapterInfoToFile(String novelid, String chapterCode, String newChapterDetail) {
        FileOutputStream fout = null;
        String filePath = CommonUtils.NOVEL_CACHEPATH + novelid + "/" + chapterCode + ".chapt";
        if (!isInsideCacheDir(filePath)) {
            Log.e("BD", "Invalid chapter path");
            return;
        }
        // Creates the novel's folder first, because createNewFile fails when the parent directory
        // does not exist yet.
        invalidateDirOrFile(filePath);
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                file.createNewFile();
            }
            // Opening without append truncates, so an older copy of the same chapter is fully
            // replaced.
            fout = new FileOutputStream(file);
            byte[] bContentByte = newChapterDetail.getBytes("utf-8");
            byte[] tempMessageByte = new byte[bContentByte.length];
            // Mirrors the read side: the first byte of the JSON is written last.
            for (int i = 0; i < bContentByte.length; i++) {
                tempMessageByte[bContentByte.length - i - 1] = bContentByte[i];
            }
            fout.write(tempMessageByte, 0, tempMessageByte.length);
        } catch (FileNotFoundException e) {
            Log.e("BD", "FileNotFoundException");
        } catch (IOException e) {
            Log.e("BD", "IOException");
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Canonical paths resolve ".." segments and links before the comparison. The trailing
     * separator stops a sibling such as base + "2" from passing a plain prefix test, and the base
     * directory itself is rejected. An IOException while resolving counts as outside.
     */
    private boolean isInsideCacheDir(String filePath) {
        try {
            String base = new File(CommonUtils.NOVEL_CACHEPATH).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * <p>Title: invalidateDirOrFile</p>
     * <p>Description: 检测文件的存放路径是否存在不存在就生成一个</p>
     *
     * @param dirTarget
     */
    private void invalidateDirOrFile(String dirTarget) {

        // Keeps everything up to and including the last "/", so ".../12/3.chapt" gives ".../12/".
        // mkdirs also creates any missing ancestors.
        String dir = dirTarget.substring(0, dirTarget.lastIndexOf("/") + 1);
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * <p>Title: jsonParser</p>
     * <p>Description:将json数据转为对象</p>
     *
     * @param inputStreamString
     * @throws XmlPullParserException
     * @throws IOException
     */
    private ChapterDetailData jsonParser(String inputStreamString) throws XmlPullParserException, IOException {
        // A blank string, such as the null that getStringFromFile returns on a read error, gives
        // null without calling Gson.
        if (StringUtil.isBlank(inputStreamString)) {
            return null;
        }

        Gson gson = new Gson();
        return gson.fromJson(inputStreamString, ChapterDetailData.class);
    }

}
