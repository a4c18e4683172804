/*
 * Each execute() sends one message: the constructor reads the SMTP host and port from string
 * resources and keeps the recipient, subject and body, and doInBackground builds a fresh
 * authenticated Session and sends through Transport off the main thread. The caller gets no result
 * or callback, because the task returns null and a MessagingException only goes to the log.
 */
package com.norroren.tvsbuddy.onboarding;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norroren.tvsbuddy.R;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends one plain-text mail in the background over SMTP from the EmailConfig account.
 */
public class SendMail extends AsyncTask<Void, Void, Void> {

    /**
     * Host and port stay strings because they go straight into the mail Properties.
     */
    private String host;
    private String port;
    private String email;
    private String subject;
    private String message;

    public SendMail(Context context, String email, String subject, String message) {
        this.host = context.getString(R.string.smtp_host);
        this.port = context.getString(R.string.smtp_port);
        this.email = email;
        this.subject = subject;
        this.message = message;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Properties props = new Properties();
        props.put("mail.smtp.host", host);
        props.put("mail.smtp.port", port);
        // With auth on, the Session asks the Authenticator below for the account credentials when
        // it connects.
        props.put("mail.smtp.auth", "true");

        Session session = Session.getInstance(props, new Authenticator() {
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(EmailConfig.EMAIL, EmailConfig.PASSWORD);
            }
        });
        try {
            MimeMessage mimeMessage = new MimeMessage(session);
            mimeMessage.setFrom(new InternetAddress(EmailConfig.EMAIL));
            mimeMessage.addRecipient(Message.RecipientType.TO, new InternetAddress(email));
            mimeMessage.setSubject(subject);
            mimeMessage.setText(message);
            Transport.send(mimeMessage);
        } catch (MessagingException e) {
            Log.e("SendMail", "Mail not sent", e);
        }
        return null;
    }
}
