/*
 * Receive-only handler (id 1563) that uploads local data-statistics logs for one day when the
 * server asks for them. It formats the given time as yyyyMMdd and walks the log directory. It
 * collects each regular file whose name matches the pattern and passes the list to
 * DataStatUploader.
 */
package com.zallarix.zmgamesdk.core.protocol;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.DataStatUploader;
import com.zallarix.zmgamesdk.core.misc.FileUtils;
import com.zallarix.zmgamesdk.core.misc.FileUtils2;
import com.zallarix.zmgamesdk.core.misc.TimeUtil;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class DataStatUploadProtocol extends ProtocolHandler {

  public DataStatUploadProtocol(SDKCore client) {
    super(1563, client);
  }

  @Override
  public boolean writeRequest(PacketWriter writer) {
    return false;
  }

  @Override
  public void onResponse(PacketReader reader) {
    final int time = reader.readInt();
    final int channelId = reader.readInt();
    Logger.info("CCProtocol, 0x61b, response, time: " + time + ", channelId: " + channelId);
    File logDir = FileUtils.getDirectory("LOG_DYMEDIASDK_LOG", false);

    final List<File> files = new ArrayList<>();
    // A name must be data_stat, then the eight date digits, six more digits, an underscore, the
    // uid and .log. With uid 42, for example, the name must end in _42.log.
    final Pattern pattern = Pattern.compile("data_stat" + TimeUtil.format(time, "yyyyMMdd") + "\\d{6}_" + this.client.getConfigStore().uid + "\\.log");
    FileUtils2.walkFiles(logDir, new FileUtils2.FileVisitor() {
      @Override
      public boolean accept(File file) {
        if (file.isFile() && pattern.matcher(file.getName()).matches()) {
          files.add(file);
        }
        // Returning true keeps the walk going after every file, whether or not it matched.
        return true;
      }
    });

    DataStatUploader.upload(files);
  }
}
