package dhq__.config;

//The app's settings
public class AppConfig {

    //The content server's base address, ending in '/'; the start and the tests point it at the stand-in
    public static String serverUrl = "";
    //Where downloads are stored; holds the dhq folder
    public static String storagePath = "/sdcard";
    //The support page that the support prompt opens
    public static String supportUrl = "";
    //How long a server request may take, in milliseconds
    public static int requestTimeout = 30000;
}
