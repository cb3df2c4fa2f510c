package com.dranotia.lpmc.universal.commons.utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OSInfo
{
   private static final Logger LOGGER = LoggerFactory.getLogger(OSInfo.class);

   /**
    * Throws so that even reflective instantiation fails, since the class has only static members.
    */
   private OSInfo() {
      throw new IllegalStateException("Illegal use of constructor");
   }

   /**
    * Lowercased so the isX checks below can match with plain contains.
    */
   public static String OS()
   {
      return RuntimeSystem.getProperty("os.name").toLowerCase();
   }

   public static String OSName()
   {
      return RuntimeSystem.getProperty("os.name");
   }
   
   public static String OSVersion()
   {
      return RuntimeSystem.getProperty("os.version").toLowerCase();
   }

   public static boolean isWindows()
   {
      return OS().contains("win");
   }

   public static boolean isMac()
   {
      return OS().contains("mac");
   }

   public static boolean isUnix()
   {
      return (OS().contains("nix") || OS().contains("nux") || OS().indexOf("aix") > 0);
   }

   public static boolean isSolaris() 
   {
      return OS().contains("sunos");
   }

   // The outputConverter will be run as lambda that takes a BufferedReader and uses it to
   // return a something. The something will be the function's output.
   // The passed in outputConverter has to handle its own exceptions;
   // only an IOException is caught here, and then null is returned.
   public static <T> T executeCommand(final String[] command, final Function<BufferedReader, T> outputConverter)
   {
      // The converter reads the child's live stdout and blocks until the process closes it or the
      // converter stops reading. Only stdout is read. The process streams are closed even if the
      // converter throws, and an IOException from exec or close yields null.
      try
      {
         final Process p = Runtime.getRuntime().exec(command);
         try (BufferedReader inputStream = new BufferedReader(new InputStreamReader(p.getInputStream())))
         {
            return outputConverter.apply(inputStream);
         }
         finally
         {
            p.getErrorStream().close();
            p.getOutputStream().close();
         }
      }
      catch (IOException e)
      {
         LOGGER.error("Exception:executeCommand2:", e);
      }
      return null;
   }

   /**
    * With a non-null envp the child gets only those variables instead of inheriting this process's
    * environment. A null envp inherits it.
    */
   public static <T> T executeCommandWithEnv(final String[] command, final String[] envp, final Function<BufferedReader, T> outputConverter)
   {
      try
      {
         final Process p = Runtime.getRuntime().exec(command, envp);
         try (BufferedReader inputStream = new BufferedReader(new InputStreamReader(p.getInputStream())))
         {
            return outputConverter.apply(inputStream);
         }
         finally
         {
            p.getErrorStream().close();
            p.getOutputStream().close();
         }
      }
      catch(IOException e)
      {
         LOGGER.error("Command not supported: {} {}", command, e);
      }
      return null;
   }
}
