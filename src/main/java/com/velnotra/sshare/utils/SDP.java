/*
 * Edits session description text held as a plain string: most methods split it on \r\n, change or
 * reorder lines, and join the lines again, while appendCandidate and addIceLite split on \n
 * instead. preferCodec and preferISAC move one payload type to the front of an m= line. The change
 * methods move a codec's line, plus the a=rtcp lines right after it, up to the first a=rtpmap
 * after the matching a=mid line. The bandwidth helpers locate an m= section with the private
 * findLine and findLineInRange scanners, insert a b=AS or a=fmtp line, and rebuild the text with
 * join. Nothing is stored between calls, and every public static method returns its result as a
 * string.
 */
package com.velnotra.sshare.utils;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SDP {
    /**
     * Log tag for the debug output in preferCodec, the two H265 methods and
     * setMinMaxSendBandwidth.
     */
    static String TAG = "SDP";
    /**
     * The void return type makes this an ordinary empty instance method rather than a constructor,
     * so the class still gets the implicit default constructor.
     */
    public void SDP() {
    }

    /**
     * Every occurrence of sendrecv anywhere in the text is replaced, not only a=sendrecv lines, so
     * all media sections change together; a section already marked sendonly, recvonly or inactive
     * keeps its marking.
     */
    public static String setSendOnly(String sdp) {
        return sdp.replaceAll("sendrecv", "sendonly");
    }

    /**
     * Mirror of setSendOnly: each sendrecv in any section becomes recvonly.
     */
    public static String setReceiveOnly(String sdp) {
        return sdp.replaceAll("sendrecv", "recvonly");
    }

    /**
     * The value is written unchanged after b=AS:, which SDP reads as kilobits per second, so
     * passing 500 yields b=AS:500 in the first audio section that has a c= line.
     */
    public static String setAudioPreferBitrate(String sdp, Integer bitrate) {

        return preferBitRate(sdp, bitrate, "audio");
    }

    /**
     * Same as the audio variant, acting on the first m= line whose text contains video.
     */
    public static String setVideoPreferBitrate(String sdp, Integer bitrate) {

        return preferBitRate(sdp, bitrate, "video");
    }

    /* 设置编码为高优先级,影响后续视频编解码器 */
    public static String preferCodec(String sdp, String codec, boolean isAudio) {
        // Splitting on \r\n only means text with bare \n line ends forms one line that no pattern
        // matches, so it is returned unchanged.
        String[] lines = sdp.split("\r\n");
        int mLineIndex = -1;
        // Payload type number captured by group 1 of the rtpmap pattern. For video the pattern is
        // a=rtpmap:<digits> <codec> followed by one or more /<digits> parts, so codec VP8 matches
        // a=rtpmap:96 VP8/90000 and captures 96. The codec string goes into the regex as is, so
        // any regex characters in it keep their meaning.
        String codecRtpMap = null;
        /* findMediaLine */
        String regex = "^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$";
        String mediaDescription = "m=video ";
        // For audio the codec argument only chooses between two fixed patterns: exactly ISAC/16000
        // selects the 16000 pattern and any other value selects ISAC/32000.
        if (isAudio) {
            if (codec.equals("ISAC/16000")) {
                regex = "^a=rtpmap:(\\d+) ISAC/16000[\\r]?$";
            } else {
                regex = "^a=rtpmap:(\\d+) ISAC/32000[\\r]?$";
            }
            mediaDescription = "m=audio ";
        }

        Pattern codecPattern = Pattern.compile(regex);
        // The scan runs until both the m= line and an rtpmap match are known. The first line
        // containing the m= prefix wins and is not tested against the pattern. Once it is found,
        // the first later match ends the loop, while matches seen before it overwrite one another.
        // The rtpmap match is not limited to that section.
        for (int i = 0; (i < lines.length) && (mLineIndex == -1 || codecRtpMap == null); i++) {
            if (lines[i].contains(mediaDescription)) {
                mLineIndex = i;
                continue;
            }
            Matcher codecMatcher = codecPattern.matcher(lines[i]);
            if (codecMatcher.matches()) {
                codecRtpMap = codecMatcher.group(1);
            }
        }
        // Without a matching m= line or rtpmap line the input comes back untouched, line ends
        // included.
        if (mLineIndex == -1) {
            return sdp;
        }
        if (codecRtpMap == null) {
            return sdp;
        }
        Log.d(TAG, "Found " + codec + " rtpmap " + codecRtpMap + ", prefer at " + lines[mLineIndex] + ",change=" + lines[mLineIndex].replace("98",""));
        // Fields 0 to 2 are media, port and protocol, and payload types start at field 3, so an m=
        // line with no payload type is kept as it is; the text is still rebuilt below.
        String[] origLineParts = lines[mLineIndex].split(" ");
        if (origLineParts.length > 3) {
            StringBuilder newMLine = new StringBuilder();
            int origPartIndex = 0;
            while (origPartIndex < 3) {
                newMLine.append(origLineParts[origPartIndex]).append(" ");
                origPartIndex++;
            }
            // Example with payload type 98 and m=video 9 UDP/TLS/RTP/SAVPF 96 97 98 99: the first
            // three fields come first, then 98 and 99, then the rest minus those two, giving
            // m=video 9 UDP/TLS/RTP/SAVPF 98 99 96 97. The number after the payload type is added
            // whether or not the original line listed it, and payload type 0 gets no such number.
            newMLine.append(codecRtpMap).append(" ");
            /* also place the payload type following the codec right after it */
            if(!TextUtils.isEmpty(codecRtpMap) && Integer.parseInt(codecRtpMap) != 0){
                newMLine.append(""+ (Integer.parseInt(codecRtpMap) + 1));
            }
            for (; origPartIndex < origLineParts.length; origPartIndex++) {
                /* skip the payload types already placed in front */
                if(!origLineParts[origPartIndex].equals(codecRtpMap) && !origLineParts[origPartIndex].equals(""+ (Integer.parseInt(codecRtpMap) + 1))) {
                    newMLine.append(" ").append(origLineParts[origPartIndex]);
                }
            }
            lines[mLineIndex] = newMLine.toString();
        }
        Log.d(TAG, "Found 2=" + codec + " rtpmap " + codecRtpMap + ", prefer at " + lines[mLineIndex] + ",change=" + lines[mLineIndex].replace("98",""));
        // Every line, the last included, is followed by \r\n, so the result ends with a line
        // break; blank lines at the very end of the input were already dropped by split.
        StringBuilder newSdpDescription = new StringBuilder();
        int newSdpLineIndex = 0;
        while (newSdpLineIndex < lines.length) {
            newSdpDescription.append(lines[newSdpLineIndex]).append("\r\n");
            newSdpLineIndex += 1;
        }
        return newSdpDescription.toString();
    }

    /* 将视频段中H264的rtpmap及其rtcp行移到第一个rtpmap处 */
    public static String changeVideoSdp(String originalSdp, String codec) {
        String[] sdpLines = originalSdp.split("\r\n");
        // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList before the
        // loop inserts and removes lines.
        List<String> newSdpList = new ArrayList(Arrays.asList(sdpLines));
        // Any codec other than exactly H264 skips the reordering, but the text still goes through
        // the same rebuild below.
        if (codec.equals("H264")) {
            int midFound = 0;
            int insertIndex = 0;
            int count = 0;
            // This is a state machine. It first finds a=mid:video, then the first a=rtpmap after
            // it, which sets insertIndex. Then it moves the first H264 line there,
            // followed by the a=rtcp lines that come right after it. It stops at the first other
            // line.
            for (int i = 0; i < newSdpList.size(); i++) {
                String line = newSdpList.get(i);
                if (midFound == 0) {
                    if (line.contains("a=mid:video")) {
                        midFound = 1;
                    }
                } else if (insertIndex == 0) {
                    if (line.contains("a=rtpmap")) {
                        // If the first rtpmap were at index 0, insertIndex would stay 0 and the state
                        // would not advance. In practice a=mid comes before it, so the index is at
                        // least 1.
                        insertIndex = i;
                    }
                } else if (count == 0) {
                    // The test is a plain substring check, so the first line of any kind that
                    // names H264 after the first rtpmap is the one moved.
                    if (line.contains("H264")) {
                        // Inserting at insertIndex, which is before i, shifts the current line to i +
                        // 1, so removing i + 1 drops the original. Index i now holds the moved
                        // line. It is not matched again because the state has moved on.
                        newSdpList.add(insertIndex, line);
                        newSdpList.remove(i + 1);
                        insertIndex++;
                        count++;
                    }
                } else {
                    // Example: with a=mid:video at 5, a=rtpmap:96 VP8/90000 at 6, a=rtcp-fb:96
                    // nack at 7, a=rtpmap:102 H264/90000 at 8 and a=rtcp-fb:102 nack at 9, the
                    // H264 line goes to 6, then the rtcp-fb:102 line, a substring match on a=rtcp,
                    // goes to 7, leaving VP8 and its rtcp-fb:96 at 8 and 9.
                    if (line.contains("a=rtcp")) {
                        newSdpList.add(insertIndex, line);
                        newSdpList.remove(i + 1);
                        insertIndex++;
                    } else {
                        // The first line after the moved run that lacks a=rtcp ends the scan,
                        // leaving everything after it in place.
                        break;
                    }
                }
            }
            // This extra element becomes the trailing line break once the list is flattened below.
            newSdpList.add("\r\n");
        } else {
            newSdpList.add("\r\n");
        }
        String newSdp = newSdpList.toString();
        // List.toString gives [a, b, \r\n]; dropping the brackets and turning each ", " into \r\n
        // yields a\r\nb\r\n\r\n. Any bracket inside an SDP line is removed the same way, and any
        // ", " inside one becomes a line break too.
        newSdp = newSdp.replace("[", "").replace("]", "").replaceAll("\\\\[.*?\\\\]", "").replace(", ", "\r\n");
        // Cutting the last two characters removes the extra \r\n, so a\r\nb\r\n\r\n ends as
        // a\r\nb\r\n; this step relies on the marker element added above.
        return newSdp.substring(0, newSdp.length() - 2);
    }

    /**
     * Same line move and rebuild as changeVideoSdp, keyed on lines containing VP8; reordering
     * happens only when codec equals VP8 exactly.
     */
    public static String changeVideoVP8Sdp(String originalSdp, String codec) {
        String[] sdpLines = originalSdp.split("\r\n");
        List<String> newSdpList = new ArrayList(Arrays.asList(sdpLines));
        //将VP8及其rtcp行移到最前
        if (codec.equals("VP8")) {
            int midFound = 0;
            int insertIndex = 0;
            int count = 0;
            for (int i = 0; i < newSdpList.size(); i++) {
                String line = newSdpList.get(i);
                if (midFound == 0) {
                    if (line.contains("a=mid:video")) {
                        midFound = 1;
                    }
                } else if (insertIndex == 0) {
                    if (line.contains("a=rtpmap")) {
                        insertIndex = i;
                    }
                } else if (count == 0) {
                    if (line.contains("VP8")) {
                        newSdpList.add(insertIndex, line);
                        newSdpList.remove(i + 1);
                        insertIndex++;
                        count++;
                    }
                } else {
                    if (line.contains("a=rtcp")) {
                        newSdpList.add(insertIndex, line);
                        newSdpList.remove(i + 1);
                        insertIndex++;
                    } else {
                        break;
                    }
                }
            }
            newSdpList.add("\r\n");
        } else {
            newSdpList.add("\r\n");
        }
        String newSdp = newSdpList.toString();
        newSdp = newSdp.replace("[", "").replace("]", "").replaceAll("\\\\[.*?\\\\]", "").replace(", ", "\r\n");
        return newSdp.substring(0, newSdp.length() - 2);
    }

    /**
     * Same as changeVideoSdp for VP9, run only when codec equals VP9 exactly.
     */
    public static String changeVideoVP9Sdp(String originalSdp, String codec) {
        String[] sdpLines = originalSdp.split("\r\n");
        List<String> newSdpList = new ArrayList(Arrays.asList(sdpLines));
        //将VP9及其rtcp行移到最前
        if (codec.equals("VP9")) {
            int midFound = 0;
            int insertIndex = 0;
            int count = 0;
            for (int i = 0; i < newSdpList.size(); i++) {
                String line = newSdpList.get(i);
                if (midFound == 0) {
                    if (line.contains("a=mid:video")) {
                        midFound = 1;
                    }
                } else if (insertIndex == 0) {
                    if (line.contains("a=rtpmap")) {
                        insertIndex = i;
                    }
                } else if (count == 0) {
                    if (line.contains("VP9")) {
                        newSdpList.add(insertIndex, line);
                        newSdpList.remove(i + 1);
                        insertIndex++;
                        count++;
                    }
                } else {
                    if (line.contains("a=rtcp")) {
                        newSdpList.add(insertIndex, line);
                        newSdpList.remove(i + 1);
                        insertIndex++;
                    } else {
                        break;
                    }
                }
            }
            newSdpList.add("\r\n");
        } else {
            newSdpList.add("\r\n");
        }
        String newSdp = newSdpList.toString();
        newSdp = newSdp.replace("[", "").replace("]", "").replaceAll("\\\\[.*?\\\\]", "").replace(", ", "\r\n");
        return newSdp.substring(0, newSdp.length() - 2);
    }

    /**
     * Like changeVideoSdp but keyed on H265, and the run carried along after the moved line may
     * also hold two exact rtx lines; the final text is logged.
     */
    public static String changeH265VideoSdp(String originalSdp, String codec) {
        String[] sdpLines = originalSdp.split("\r\n");
        List<String> newSdpList = new ArrayList(Arrays.asList(sdpLines));
        //将H265及其rtcp、rtx行移到最前
        if (codec.equals("H265")) {
            int midFound = 0;
            int insertIndex = 0;
            int count = 0;
            for (int i = 0; i < newSdpList.size(); i++) {
                String line = newSdpList.get(i);

                if (midFound == 0) {
                    if (line.contains("a=mid:video")) {
                        midFound = 1;
                    }
                } else if (insertIndex == 0) {
                    if (line.contains("a=rtpmap")) {
                        insertIndex = i;
                    }
                } else if (count == 0) {
                    if (line.contains("H265")) {
                        Log.d(TAG, "jsmith=H265=line=" + line);
                        newSdpList.add(insertIndex, line);
                        newSdpList.remove(i + 1);
                        insertIndex++;
                        count++;
                    }
                } else {
                    if (line.contains("a=rtcp")) {
                        Log.d(TAG, "jsmith=a=rtcp" + "=line=" + line);
                        newSdpList.add(insertIndex, line);
                        newSdpList.remove(i + 1);
                    } else if ("a=rtpmap:101 rtx/90000".equals(line)) {
                        newSdpList.add(insertIndex, line);
                        newSdpList.remove(i + 1);
                    } else if ("a=fmtp:101 apt=100".equals(line)) {
                        newSdpList.add(insertIndex, line);
                        newSdpList.remove(i + 1);
                    } else {
                        break;
                    }
                    // Here insertIndex advances after any of the three moved line kinds, because the
                    // branches above do not increment it themselves.
                    insertIndex++;
                }
            }
            newSdpList.add("\r\n");
        } else {
            newSdpList.add("\r\n");
        }
        String newSdp = newSdpList.toString();
        newSdp = newSdp.replace("[", "").replace("]", "").replaceAll("\\\\[.*?\\\\]", "").replace(", ", "\r\n");
        String finalSdp = newSdp.substring(0, newSdp.length() - 2);
        // The whole rebuilt description is written to the debug log on each call.
        Log.d(TAG, "get finalSdp=" + finalSdp);
        return finalSdp;

    }
    /**
     * Same move as changeVideoSdp, keyed on H265 and without the rtx lines that changeH265VideoSdp
     * also carries; the result is logged.
     */
    public static String changeH265CopyVideoSdp(String originalSdp, String codec) {
        String[] sdpLines = originalSdp.split("\r\n");
        List<String> newSdpList = new ArrayList(Arrays.asList(sdpLines));
        //将H265及其rtcp行移到最前
        if (codec.equals("H265")) {
            int midFound = 0;
            int insertIndex = 0;
            int count = 0;
            for (int i = 0; i < newSdpList.size(); i++) {
                String line = newSdpList.get(i);
                if (midFound == 0) {
                    if (line.contains("a=mid:video")) {
                        midFound = 1;
                    }
                } else if (insertIndex == 0) {
                    if (line.contains("a=rtpmap")) {
                        insertIndex = i;
                    }
                } else if (count == 0) {
                    if (line.contains("H265")) {
                        newSdpList.add(insertIndex, line);
                        newSdpList.remove(i + 1);
                        insertIndex++;
                        count++;
                    }
                } else {
                    if (line.contains("a=rtcp")) {
                        newSdpList.add(insertIndex, line);
                        newSdpList.remove(i + 1);
                        insertIndex++;
                    }else{
                        break;
                    }
                }
            }
            newSdpList.add("\r\n");
        } else {
            newSdpList.add("\r\n");
        }
        String newSdp = newSdpList.toString();
        newSdp = newSdp.replace("[", "").replace("]", "").replaceAll("\\\\[.*?\\\\]", "").replace(", ", "\r\n");
        String finalSdp = newSdp.substring(0, newSdp.length() - 2);
        Log.d(TAG, "get finalSdp=" + finalSdp);
        return finalSdp;

    }

    //处理音频SDP，将指定的ISAC编码移到最前
    public static String changeAudioSdp(String originalSdp, String codec) {
        String[] sdpLines = originalSdp.split("\r\n");
        List<String> newSdpList = new ArrayList(Arrays.asList(sdpLines));
        //仅处理ISAC编码
        if (codec.contains("ISAC")) {
            int midFound = 0;
            int insertIndex = 0;
            int count = 0;
            for (int i = 0; i < newSdpList.size(); i++) {
                String line = newSdpList.get(i);
                if (midFound == 0) {
                    if (line.contains("a=mid:audio")) {
                        midFound = 1;
                    }
                } else if (insertIndex == 0) {
                    if (line.contains("a=rtpmap")) {
                        insertIndex = i;
                    }
                } else if (count == 0) {
                    // No a=rtcp branch follows, so once one line is moved the loop runs to the end
                    // without changing anything else.
                    if (line.contains(codec)) {
                        newSdpList.add(insertIndex, line);
                        newSdpList.remove(i + 1);
                        insertIndex++;
                        count++;
                    }
                }
            }
            newSdpList.add("\r\n");
        } else {
            newSdpList.add("\r\n");
        }
        String newSdp = newSdpList.toString();
        newSdp = newSdp.replace("[", "").replace("]", "").replaceAll("\\\\[.*?\\\\]", "").replace(", ", "\r\n");
        return newSdp.substring(0, newSdp.length() - 2);
    }

    /* 该处暂时只做ISAC的修改，如果有其他编码格式要求使用，需要再添加 */
    public static String preferISAC(String sdpDescription) {
        // Works on the first line starting with m=audio and on an a=rtpmap:<pt> ISAC/16000 line,
        // with the same stop rule as the scan in preferCodec.
        String[] lines = sdpDescription.split("\r\n");
        int mLineIndex = -1;
        String isac16kRtpMap = null;
        String regex = "^a=rtpmap:(\\d+) ISAC/16000[\r]?$";
        Pattern pattern = Pattern.compile(regex);
        for (int i = 0; (i < lines.length) && (mLineIndex == -1 || isac16kRtpMap == null); i++) {
            if (lines[i].startsWith("m=audio ")) {
                mLineIndex = i;
                continue;
            }
            Matcher codecMatcher = pattern.matcher(lines[i]);
            if (codecMatcher.matches()) {
                isac16kRtpMap = codecMatcher.group(1);
            }
        }
        if (mLineIndex == -1) {
            return sdpDescription;
        }
        if (isac16kRtpMap == null) {
            return sdpDescription;
        }

        String[] origLineParts = lines[mLineIndex].split(" ");
        StringBuilder newMLine = new StringBuilder();
        int index = 0;
        // The m= line must have at least three space-separated fields. Example: m=audio 9
        // UDP/TLS/RTP/SAVPF 111 103 104 with ISAC/16000 at 103 becomes m=audio 9 UDP/TLS/RTP/SAVPF
        // 103 111 104 plus a final space, because every field is written with a space after it.
        for (index = 0; index < 3; ++index) {
            newMLine.append(origLineParts[index]).append(" ");
        }
        newMLine.append(isac16kRtpMap).append(" ");
        for (; index < origLineParts.length; ++index) {
            if (!origLineParts[index].equals(isac16kRtpMap)) {
                newMLine.append(origLineParts[index]).append(" ");
            }
        }
        lines[mLineIndex] = newMLine.toString();
        StringBuilder newSdpDescription = new StringBuilder();
        // Lines are joined with a bare \n here, not the \r\n the input was split on, and a \n
        // follows the last line too.
        for (String line : lines) {
            newSdpDescription.append(line).append("\n");
        }
        return newSdpDescription.toString();
    }

    public static String getMediaTypeDirection(String sdp, String connType) {
        ArrayList<String> sdpLines = new ArrayList(Arrays.asList(sdp.split("\r\n")));

        Integer mLineIndex = findLine(sdpLines, "m=", connType);
        if (mLineIndex < 0) {
            return "inactive";
        }
        Integer nextMLine = findLineInRange(sdpLines, mLineIndex + 1, -1, "m=", null);
        if (nextMLine < 0) {
            nextMLine = sdpLines.size();
        }
        Integer directionLineIndex = findLineInRange(sdpLines, mLineIndex + 1, nextMLine, "a=sendrecv", null);
        // The search starts at mLineIndex + 1, which is at least 1, so testing for greater than
        // zero catches every hit.
        if (directionLineIndex > 0) {
            return "sendrecv";
        }
        directionLineIndex = findLineInRange(sdpLines, mLineIndex + 1, nextMLine, "a=sendonly", null);
        if (directionLineIndex > 0) {
            return "sendonly";
        }
        directionLineIndex = findLineInRange(sdpLines, mLineIndex + 1, nextMLine, "a=recvonly", null);
        if (directionLineIndex > 0) {
            return "recvonly";
        }
        return "inactive";
    }

    /**
     * Puts b=AS:<bitrate> right after the first c= line of the first section whose m= line
     * contains mediaType; if that section has no c= line, the input is returned unchanged.
     */
    private static String preferBitRate(String sdp, Integer bitrate, String mediaType) {
        ArrayList<String> lines = new ArrayList(Arrays.asList(sdp.split("\r\n")));
        Integer mLineIndex = findLine(lines, "m=", mediaType);
        if (mLineIndex < 0) {
            return sdp;
        }
        Integer nextMLine = findLineInRange(lines, mLineIndex + 1, -1, "m=", null);
        if (nextMLine < 0) {
            nextMLine = lines.size();
        }
        Integer cLineIndex = findLineInRange(lines, mLineIndex + 1, nextMLine, "c=", null);
        if (cLineIndex < 0) {
            return sdp;
        }
        Integer bLineIndex = findLineInRange(lines, cLineIndex + 1, nextMLine, "b=AS", null);
        // Only the first b=AS line after the c= line in that section is removed. It lies after
        // cLineIndex, so removing it does not shift the insert position.
        if (bLineIndex >= 0) {
            // intValue selects List.remove(int); passing the Integer itself would call
            // remove(Object) and look for an equal element instead of removing by index.
            lines.remove(bLineIndex.intValue());
        }
        String newBLine = "b=AS:" + bitrate;
        lines.add(cLineIndex + 1, newBLine);
        return join(lines);
    }

    /**
     * Adds an a=fmtp line with min, start and max bitrate values for the payload type of the first
     * rtpmap line containing codecType, ignoring case. Example: a=rtpmap:96 VP8/90000 with 300,
     * 1000 and 2000 gives a=fmtp:96 followed by the three keys set to 300, 1000 and 2000,
     * separated by semicolons. The text must have an m= line containing video, and any a=fmtp line
     * already present for that payload type stays as well.
     */
    public static String setMinMaxSendBandwidth(String sdp, Integer minBandwidth, Integer startBandwidth, Integer maxBandwidth, String codecType) {
        ArrayList<String> lines = new ArrayList(Arrays.asList(sdp.split("\r\n")));
        int medialine = findLine(lines, "m=", "video");
        if (medialine == -1) {
            return sdp;
        }
        // If no rtpmap line contains codecType, the text is returned as it is. The fmtp line is
        // inserted after the rtpmap line, wherever that is.
        int rtpline = findLine(lines, "a=rtpmap", codecType);
        if (rtpline == -1) {
            return sdp;
        }
        String aFmtp = "a=fmtp:" + getCodecPayloadType(lines.get(rtpline)) + " x-google-min-bitrate=" + minBandwidth +
                ";x-google-start-bitrate=" + startBandwidth + ";x-google-max-bitrate=" + maxBandwidth;
        Log.d(TAG, "");
        lines.add(rtpline + 1, aFmtp);
        return join(lines);
    }

    public static String appendCandidate(String sdp,String candidate){

        // Splitting on \n leaves any \r at the end of each line, and every line is written back
        // followed by \n, so lines that ended in \r\n keep it. Without an a=ssrc line the
        // candidate is not added.
        String  [] lines = sdp.split("\n");
        StringBuffer stringBuffer = new StringBuffer();
        int added = 0;
        for(int i=0;i< lines.length;i++){

            if(lines[i].startsWith("a=ssrc")&&added==0){
                // The candidate line is inserted before the first a=ssrc line, and only once.
                stringBuffer.append(candidate).append("\n").append(lines[i]).append("\n");
                added=1;
            }else{
                stringBuffer.append(lines[i]+"\n");
            }
        }

        return stringBuffer.toString();
    }

    public static String addIceLite(String sdp){

        // The a=ice-lite line goes before the first line starting with a=group; without such a
        // line only the line ends are rewritten, as in appendCandidate.
        String [] lines = sdp.split("\n");
        StringBuffer stringBuffer = new StringBuffer();
        int added = 0;
        for(int i=0;i< lines.length;i++){

            if(lines[i].startsWith("a=group")&&added==0){
                String line="a=ice-lite\n";

                stringBuffer.append(line).append(lines[i]).append("\n");
                added=1;
            }else{
                stringBuffer.append(lines[i]+"\n");
            }
        }

        return stringBuffer.toString();
    }

    /**
     * Like setMinMaxSendBandwidth but fixed to the first rtpmap containing H264/90000, and it
     * writes only the min and max values, joined by a semicolon and a space.
     */
    public static String setH264MinMaxSendBandwidth(String sdp, Integer minBandwidth, Integer maxBandwidth) {

        ArrayList<String> lines = new ArrayList(Arrays.asList(sdp.split("\r\n")));
        int medialine = findLine(lines, "m=", "video");
        if (medialine == -1) {
            return sdp;
        }
        int rtpline = findLine(lines, "a=rtpmap", "H264/90000");
        if (rtpline == -1) {
            return sdp;
        }
        String aFmtp = "a=fmtp:" + getCodecPayloadType(lines.get(rtpline)) + " x-google-min-bitrate=" + minBandwidth +
                "; x-google-max-bitrate=" + maxBandwidth;
        lines.add(rtpline + 1, aFmtp);
        return join(lines);
    }


    /**
     * Puts \r\n after every line, the last one included, so all methods built on it return text
     * ending in a line break.
     */
    private static String join(ArrayList<String> lines) {
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            sb.append(line + "\r\n");
        }
        return sb.toString();
    }

    /**
     * Reads the payload type from an rtpmap line: a=rtpmap:96 VP8/90000 splits on the colon into
     * a=rtpmap and 96 VP8/90000, and the first space-separated token, 96, is returned.
     */
    public static String getCodecPayloadType(String sdpRtpLine) {
        String[] splits = sdpRtpLine.split(":");
        if (splits.length < 1) {
            return "0";
        } else {
            String[] items = splits[1].split(" ");
            if (items.length < 0) {
                return "0";
            } else {
                return items[0];
            }
        }
    }
    /**
     * Shortcut for findLineInRange over the whole list.
     */
    private static int findLine(ArrayList<String> sdpLines, String startLine, String container) {
        return findLineInRange(sdpLines, 0, -1, startLine, container);
    }

    /**
     * Returns the index of the first line in [startLine, stopLine) that begins with startWith and,
     * when container is not null, contains it regardless of case. A stopLine of -1 means the end
     * of the list, and -1 is returned when nothing matches.
     */
    private static int findLineInRange(ArrayList<String> sdpLines, int startLine, int stopLine, String startWith, String container) {
        Integer lineIndex = stopLine == -1 ? sdpLines.size() : stopLine;
        for (int i = startLine; i < lineIndex; i += 1) {
            if (sdpLines.get(i).indexOf(startWith) == 0) {
                if (container == null || (sdpLines.get(i).toLowerCase().indexOf(container.toLowerCase()) != -1)) {
                    return i;
                }
            }
        }
        return -1;
    }
}
