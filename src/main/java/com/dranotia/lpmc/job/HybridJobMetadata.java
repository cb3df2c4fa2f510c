/*
 * Job metadata for the hybrid print path. After the parent builds from the parsed JSON and ticket,
 * the constructor records one storage client describing this host and the job directory's disk
 * space. It then checksums the job file and saves an unmodified copy of the metadata onto the
 * ticket. When late binding is off in the hybrid settings, every option in this object's own
 * metadata is marked as not modifiable.
 */
package com.dranotia.lpmc.job;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.dranotia.lpmc.universal.commons.app.AppData;
import com.dranotia.lpmc.universal.commons.models.configuration.json.LpmcConfiguration;
import com.dranotia.lpmc.universal.commons.models.job.ClientInfo;
import com.dranotia.lpmc.universal.commons.models.job.JobMetadata;
import com.dranotia.lpmc.universal.commons.models.job.JobTicket;
import com.dranotia.lpmc.universal.commons.network.utility.NetUtils;
import com.dranotia.lpmc.universal.commons.storage.service.utils.StorageUtils;
import com.dranotia.mse.lpm.domain.api.v3.documents.clients.StorageClient;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;

public class HybridJobMetadata extends JobMetadata{
    private String checkSum;
    private List<StorageClient> storageClients;

    public HybridJobMetadata(final LpmcConfiguration config,
                             final JobTicket jobTicket,
                             final JsonNode jobMetadata) {
        super(jobMetadata, jobTicket);
        // Runs before the try block; its own failures are only logged and leave storageClients
        // null.
        setStorageClients(config, jobTicket);
        try {
            checkSum = StorageUtils.calculateCheckSum(jobTicket.JobPath);
            // Copied before the loop below, so the ticket keeps the original options while only
            // this object's metadata gets the disabled flag.
            jobTicket.Metadata.parsedData = metadata.deepCopy();

            if(!config.getHybridPrintSettings().isLateBindingEnabled()){
                // withArray returns the existing options array or adds an empty one, so a missing
                // key just means no iterations.
                final Iterator<JsonNode> options = metadata.withArray("options").elements();
                while(options.hasNext()){
                    // An element that is not a JSON object fails this cast and lands in the catch
                    // below.
                    final ObjectNode option = (ObjectNode)options.next();
                    option.put("modification", "disabled");
                }
            }
            

        } catch(Exception e) {
            // Any failure in the block is only logged; construction still finishes, possibly with
            // checkSum null or the ticket copy unset.
            LogManager.getLogger().error("Error copying parsedData", e);
        }

    }

    @Override
    public ClientInfo setupClientInfo(){
        ClientInfo info = super.setupClientInfo();
        info.mode = "hybrid";
        return info;
    }

    public List<StorageClient> getStorageClients() {
        return storageClients;
    }

    public void setStorageClients(final List<StorageClient> storageClients) {
        this.storageClients = storageClients;
    }

    public String getCheckSum() {
        return checkSum;
    }

    public void setCheckSum(final String checkSum) {
        this.checkSum = checkSum;
    }

    private void setStorageClients(final LpmcConfiguration configuration, final JobTicket jobTicket) {
        File jobPathDir = new File(jobTicket.JobPath);
        try {
            // Disk figures are bytes divided by 1024^3, giving GiB as a double: 2147483648 free
            // bytes becomes 2.0. The divisor 1073741824 still fits in an int.
            StorageClient storageClient = AppData.getInstance().updateStorageClient(NetUtils.getInstance().getLocalHostname(),
                                                            NetUtils.getInstance().getLocalIpAddress(),
                                                            configuration.getListenerPortSettings().getUniversalServicePort(),
                                                            AppData.getInstance().getStorageClient().getMacAddress(),
                                                            jobPathDir.getFreeSpace()/(double)(1024*1024*1024),
                                                            jobPathDir.getTotalSpace()/(double)(1024*1024*1024)
                                                            );
            this.storageClients = Collections.singletonList(storageClient);
        } catch (Exception e) {
            LogManager.getLogger().error(e);
        }
    }
}
