// Stand-in for the repackaged httpmime MultipartEntity the app was built with: hands on to
// httpmime's org.apache.http.entity.mime.MultipartEntity.
package internal.org.apache.http.entity.mime;

@SuppressWarnings("deprecation")
public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {
}
