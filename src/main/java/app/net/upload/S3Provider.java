/*
 * Keeps one lazily built Amazon S3 client shared across the app. The client captures the static
 * credentials at the moment it is built, so setCredentials must run before the first getS3Client
 * call; later calls do not affect an existing client. The client targets the Beijing region and
 * switches endpoint only when the configured server mapping changes the default address.
 */
package app.net.upload;

import android.util.Log;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.Region;

import com.velbetro.sayhi.AppConfig;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLReaderFactory;

public class S3Provider {
	private static AmazonS3 s3Client;

    public static void setCredentials(String accessKey, String secretKey){
        credentials = new BasicAWSCredentials(accessKey, secretKey);
    }
	public static AmazonS3 getS3Client() {
		if (s3Client == null) {
			s3Client = new AmazonS3Client(credentials);

            Region region= Region.CN_Beijing;
            ((AmazonS3Client) s3Client).setRegion(region.toAWSRegion());
            // the one server setting: while it points elsewhere, the object fetches go there, bucket in the path
            final String written = "https://s3.cn-north-1.amazonaws.com.cn/";
            final String endpoint = AppConfig.server(written);
            // When AppConfig.server returns the address unchanged, the SDK's regional default
            // stays in force.
            if (!endpoint.equals(written)) {
                s3Client.setEndpoint(endpoint);
                s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
            }
		}
		return s3Client;
	}

    public static BasicAWSCredentials credentials ;

    static{
        // select the XmlPull SAX2 driver for the SDK's XML parsing
        System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
        try{
            // Creating a reader once checks that the selected driver loads; a failure is only
            // logged.
            XMLReaderFactory.createXMLReader();
        }catch(SAXException e){
            Log.e("SAXException",e.getMessage());
        }
    }
}
