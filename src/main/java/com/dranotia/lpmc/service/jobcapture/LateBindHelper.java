/*
 * Runs late binding on a captured job file and puts the adjusted result where the original was.
 * performLateBinding derives "-output" and, for encrypted jobs, "-decrypted" sibling paths, and
 * sends the filled LateBinding request to LateBindingManager. It then writes the new checksum,
 * jobSize and options back into the metadata and parser JSON, and encrypts or moves the output
 * over the original path. getRequestedOptionsFromPrinterProperties separately builds the five
 * requested options, using printer defaults for unset properties.
 */
package com.dranotia.lpmc.service.jobcapture;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.dranotia.lpm.parsing.library.parser.constants.Duplex;
import com.dranotia.lpm.parsing.library.parser.constants.HolePunch;
import com.dranotia.lpm.parsing.library.parser.constants.Staple;
import com.dranotia.lpmc.service.web.printrelease.LateBinding;
import com.dranotia.lpmc.universal.commons.models.exception.PrintReleaseException;
import com.dranotia.lpmc.universal.commons.models.job.LocalJobMetadata;
import com.dranotia.lpmc.universal.commons.network.crypto.EncryptedFileHandler;
import com.dranotia.lpmc.universal.commons.network.crypto.LocalKeys;
import com.dranotia.lpmc.universal.commons.storage.service.utils.StorageUtils;
import com.dranotia.mse.lpm.domain.api.v3.client.PrinterProperties;
import com.dranotia.mse.lpm.latebinding.LateBindingManager;
import com.dranotia.mse.lpm.latebinding.OutputJsonData;
import com.dranotia.mse.lpm.latebinding.ResponseOption;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpStatus;

public final class LateBindHelper {

  // private constructor - helper shouldn't be instantiated directly
  private LateBindHelper() {}

  private static final Logger LOGGER = LogManager.getLogger();

  public static void performLateBinding(
      final LateBinding lateBinding,
      final JsonNode parserMetadata,
      final LocalJobMetadata metadata,
      final boolean decryptJobFile) {
    // Suffixes go before the last dot of the whole path string, so /jobs/u/abc.prn gives
    // /jobs/u/abc-output.prn; a path with no dot gives -1 and substring throws
    // StringIndexOutOfBoundsException.
    int dotIndex = metadata.FilePath.toString().lastIndexOf('.');
    String lateBindOutputPath =
        metadata.FilePath.toString().substring(0, dotIndex)
            + "-output"
            + metadata.FilePath.toString().substring(dotIndex);

    LOGGER.debug("lateBindOutputPath: {}", lateBindOutputPath);

    String lateBindInputPath = metadata.FilePath.toString();

    // The engine then reads a plaintext copy such as /jobs/u/abc-decrypted.prn, never the
    // encrypted original.
    if (decryptJobFile) {
      lateBindInputPath =
          metadata.FilePath.toString().substring(0, dotIndex)
              + "-decrypted"
              + metadata.FilePath.toString().substring(dotIndex);
      try (FileOutputStream fos = new FileOutputStream(lateBindInputPath)) {
        EncryptedFileHandler.decrypt(
            metadata.FilePath.toString(), fos, LocalKeys.getInstance());
      } catch (Exception e) {
        LOGGER.error("performLateBinding: Failed to decrypt job file - {}", e.getMessage());
        // Removes the partly written plaintext before reporting a 500.
        FileUtils.deleteQuietly(new File(lateBindInputPath));

        throw new PrintReleaseException(HttpStatus.INTERNAL_SERVER_ERROR.value(),
            "Failed to decrypt job file");
      }
    }

    lateBinding.setInputFilePath(lateBindInputPath);
    lateBinding.setOutputFilePath(lateBindOutputPath);
    lateBinding.setUsername(metadata.UserName);
    lateBinding.setParsedData(parserMetadata);

    try {
      // The request is sent as the LateBinding's string form and the reply is parsed through
      // lateBinding.fromString; any RuntimeException from here through the options update reaches
      // the catch below.
      String latebindingOutput = new LateBindingManager().processLateBinding(lateBinding.toString());

      LOGGER.debug("latebindingOutput: {}", latebindingOutput);

      System.gc();

      OutputJsonData result = lateBinding.fromString(latebindingOutput, OutputJsonData.class);

      // Update metadata checksum value.
      metadata.checkSum = StorageUtils.calculateCheckSum(lateBindOutputPath);

      // Update the job size value.
      File lateBindOutputFile = new File(lateBindOutputPath);
      ((ObjectNode) parserMetadata).put("jobSize", lateBindOutputFile.length());

      updateMetadataWithUpdatedOptions(metadata, parserMetadata, result);
    } catch (RuntimeException e) {
      if (decryptJobFile) {
        FileUtils.deleteQuietly(new File(lateBindInputPath));
        FileUtils.deleteQuietly(new File(lateBindOutputPath));
      }
      throw e;
    }

    try {
      // If needed, re-encrypt the adjusted job.
      if (decryptJobFile) {
        // A false return is thrown as a PrintReleaseException, which the catch below rethrows with
        // a general storage message.
        boolean encrypted =
            EncryptedFileHandler.encrypt(
                lateBindOutputPath,
                metadata.FilePath.toString(),
                LocalKeys.getInstance());
        if (!encrypted) {
          throw new PrintReleaseException(
              HttpStatus.INTERNAL_SERVER_ERROR.value(),
              "Unable to encrypt print job adjusted with latebinding");
        }
        FileUtils.deleteQuietly(new File(lateBindInputPath));
      }
      // If not encrypted, move the adjusted job to the original file location.
      else {
        // REPLACE_EXISTING lets the adjusted output overwrite the original job file.
        Files.move(Path.of(lateBindOutputPath), metadata.FilePath, StandardCopyOption.REPLACE_EXISTING);
      }
    } catch (Exception e) {
      // Every failure in this block, including the encryption exception above, is logged and
      // reported to the caller as an error.
      LOGGER.error("postLateBinding -- Failed cleanup", e);
      throw new PrintReleaseException(HttpStatus.INTERNAL_SERVER_ERROR.value(),
          "Unable to store print job adjusted with latebinding");
    } finally {
      // Runs after success as well as failure, so plaintext copies are removed either way;
      // deleteQuietly ignores files already gone.
      if (decryptJobFile) {
        FileUtils.deleteQuietly(new File(lateBindInputPath));
        FileUtils.deleteQuietly(new File(lateBindOutputPath));
      }
    }
  }

  /**
   * Create a list of the request options from the printer properties.
   *
   * @param printerProperties printer properties
   * @return list of response options each of which corresponds to a request option
   */
  public static List<ResponseOption> getRequestedOptionsFromPrinterProperties(
      final PrinterProperties printerProperties) {
    // Copies
    ResponseOption copiesRequested = new ResponseOption();
    copiesRequested.setName("copies");
    // Copies defaults to 1 when unset.
    copiesRequested.setValue(1);
    if (printerProperties.getCopies() != null) {
      copiesRequested.setValue(printerProperties.getCopies());
    }
    // Color
    ResponseOption colorRequested = new ResponseOption();
    colorRequested.setName("color");
    // True only when the color output value equals "Color" ignoring case; a null setting gives
    // false.
    colorRequested.setValue(
        printerProperties.getColor() != null
            && printerProperties.getColor().outputValue().equalsIgnoreCase("Color"));
    // Duplex
    ResponseOption duplexRequested = new ResponseOption();
    duplexRequested.setName("duplex");
    // Duplex, staple and hole punch start from their PRINTER output value and take the property's
    // value only when it is non-null.
    duplexRequested.setValue(Duplex.PRINTER.outputValue());
    if (printerProperties.getDuplex() != null) {
      duplexRequested.setValue(printerProperties.getDuplex().outputValue());
    }
    // Staple
    ResponseOption staplingRequested = new ResponseOption();
    staplingRequested.setName("staple");
    staplingRequested.setValue(Staple.PRINTER.outputValue());
    if (printerProperties.getStaple() != null) {
      staplingRequested.setValue(printerProperties.getStaple().outputValue());
    }
    // Hole Punch
    ResponseOption holePunchRequested = new ResponseOption();
    holePunchRequested.setName("holePunch");
    holePunchRequested.setValue(HolePunch.PRINTER.outputValue());
    if (printerProperties.getHolePunch() != null) {
      holePunchRequested.setValue(printerProperties.getHolePunch().outputValue());
    }
    // List.of gives an immutable list in the order copies, color, duplex, staple, holePunch.
    return List.of(
        copiesRequested,
        colorRequested,
        duplexRequested,
        staplingRequested,
        holePunchRequested);
  }

  /**
   * Replaces the parser JSON's options array in place with the late-binding result options, then
   * copies the JSON into the metadata; withArray returns the existing array or adds an empty one.
   */
  private static void updateMetadataWithUpdatedOptions(
      final LocalJobMetadata metadata,
      final JsonNode parserMetadata,
      final OutputJsonData result) {

    ArrayNode parsedOptions = parserMetadata.withArray("options");
    parsedOptions.removeAll();

    ObjectMapper mapper = new ObjectMapper();
    // valueToTree turns the result options into Jackson nodes that can be added to the array
    // directly.
    ArrayNode updatedOptions = mapper.valueToTree(result.getOptions());
    for (JsonNode option : updatedOptions) {

      // An option without a result field makes get return null and asText throw; options whose
      // result is not success, in any case, are only logged and are still added.
      if (0 != "success".compareToIgnoreCase(option.get("result").asText())) {
        LOGGER.error("Late-bind error: {} {}", option, new PrintReleaseException(HttpStatus.INTERNAL_SERVER_ERROR.value()));
      }
      parsedOptions.add(option);
    }
    // Deep copy taken here, after the caller has put the new jobSize into parserMetadata.
    metadata.parsedData = parserMetadata.deepCopy();
    metadata.update(updatedOptions);
  }
}
