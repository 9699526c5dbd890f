package com.lorrilix.bollywoodfilms.inappbilling;

public class AppProperties {

   //todo public key in base64
    public static final String BASE_64_KEY="YOUR_BASE64_ENCODED_PUBLIC_KEY";

}
