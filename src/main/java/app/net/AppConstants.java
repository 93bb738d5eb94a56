package app.net;

/**
 * Static string values shared across the app.
 */
public class AppConstants {

    /**
     * Encoded value, kept exactly as given.
     */
    public static String rawValue = "G2hIWPJVEQzrzWSL+eXSDXwGhRn/JLu/CyVLwfOgX5TEgeMlo2PBMaoHwffFV7bSiFFrm95MGRNmsGY+IfpCUE317zAikEyoxMAEH7R6KIitr0AV085Th5VSfn6tjEF9WrKjwuw3JEGeXqYoopk6prjbjcoIwZDnEdMNVd1bKWU4+UApXC9rJyob3fkEFtQvHNvlq9ilslDhJCmdSrsL7Wf52bBedRJtUBy2HjkxL9T8ZjkuoHSL3oJxCRav7vI1v+o/oxLHhMAshofVW2yrUN3XfecrrquMHBQ4nWgf9qPsOwgPOh59eozTd4nWc6hYewS6eG4ZZ1D+TJYSkqM7YedaLlj3vxkAlDu5idWt4E3U5WvBMCv7zuoxkKXztGA6jH3Y/qzvrq44GvfjtBzNUhShTPYPN2fIw917VGsn6uM=";
    public static String numericId = "000000000000";
    public static String utdidDefault = "utdid_default";
    public static String instagramUrl = "https://www.instagram.com/sample.channel/";
    public static String whatsappUrl = "https://api.whatsapp.com/send?phone=+10000000000";
    /**
     * Base URL of the app's backend, e.g. "http://127.0.0.1:8080/" (System property vision.api.base).
     * Null keeps the hosts written where the URLs are built.
     */
    public static String apiBaseUrl = System.getProperty("vision.api.base");
}
