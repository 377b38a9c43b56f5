/*
 * Session-scoped backing bean for a customer's view of one helpdesk topic: opening it, listing its
 * messages, replying with up to five attachments, creating and closing topics, and downloading
 * attachments. Opening goes through topic(), directly or via setTopicId; it checks the topic
 * belongs to the current contract, stores topicId, switches the sub-page and calls populate.
 * populate swaps in a new supplier that loads the topic and marks it read, and getTopic and
 * getMessageList read through that supplier. addMessage and createTopic escape the form text, save
 * it through helpdeskService and send every non-null file Part concurrently via tryUpload. They
 * then clear the message and file fields and refresh. newTopic should run before the new-topic
 * form is shown, so the notification fields are prefilled from helpdeskBean.
 */
package ru.seltevo.mybgbilling.plugins.helpdesk;

import jakarta.activation.DataHandler;
import jakarta.activation.DataSource;
import jakarta.enterprise.context.SessionScoped;
import jakarta.inject.Inject;
import jakarta.inject.Named;
import jakarta.servlet.http.Part;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;
import jakarta.xml.ws.Holder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalAccessException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.dto.FileDto;
import ru.seltevo.bgbilling.plugins.helpdesk.common.bean.Message;
import ru.seltevo.bgbilling.plugins.helpdesk.common.bean.Topic;
import ru.seltevo.bgbilling.plugins.helpdesk.common.service.HelpdeskService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.function.Async;
import ru.seltevo.mybgbilling.kernel.common.AbstractBean;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;

@Named
@SessionScoped
@BGInjection
public class HelpdeskTopicBean extends AbstractBean implements Serializable {

    private static final long serialVersionUID = 9019360331010440881L;

    private static final Logger logger = LogManager.getLogger();

    @Inject
    private HelpdeskBean helpdeskBean;

    @BGInject
    private HelpdeskService helpdeskService;

    /**
     * Id of the open topic. The populate lambda reads this field when it runs, not when populate
     * is called.
     */
    private volatile int topicId;
    /**
     * Yields null until populate replaces it, so getTopic returns null before any topic is opened.
     */
    private Supplier<Topic> topic = () -> null;

    /**
     * When not blank, it is joined to newTopicTitle with one space in createTopic.
     */
    private String newTopicTitlePrefix;
    @NotNull
    @Size(min = 1)
    private String newTopicTitle;
    /**
     * Set by newTopic from helpdeskBean. Codes 1 to 4 choose which stored parameter fills
     * newTopicNotificationParam, and createTopic copies both into the new topic.
     */
    private int newTopicNotificationMode;
    private String newTopicNotificationParam;
    private int newTopicCategoryId;
    private int newTopicSubCategoryId;
    @NotNull
    @Size(min = 1)
    private String newMessage;
    /**
     * Five upload slots shared by addMessage and createTopic. Null slots are skipped by tryUpload,
     * and all five are reset to null after each send.
     */
    private Part newFile;
    private Part newFile2;
    private Part newFile3;
    private Part newFile4;
    private Part newFile5;

    /**
     * Set to true each time a topic is opened through topic(). Otherwise it only changes through
     * the setter.
     */
    private boolean onlyLast;

    public String getNewMessage() {
        return newMessage;
    }

    public void setNewMessage( String newMessage ) {
        this.newMessage = newMessage;
    }

    public Part getNewFile() {
        return newFile;
    }

    public void setNewFile( Part newFile ) {
        this.newFile = newFile;
    }

    public Part getNewFile2() {
        return newFile2;
    }

    public void setNewFile2( Part newFile2 ) {
        this.newFile2 = newFile2;
    }

    public Part getNewFile3() {
        return newFile3;
    }

    public void setNewFile3( Part newFile3 ) {
        this.newFile3 = newFile3;
    }

    public Part getNewFile4() {
        return newFile4;
    }

    public void setNewFile4( Part newFile4 ) {
        this.newFile4 = newFile4;
    }

    public Part getNewFile5() {
        return newFile5;
    }

    public void setNewFile5( Part newFile5 ) {
        this.newFile5 = newFile5;
    }

    public String getNewTopicTitlePrefix() {
        return newTopicTitlePrefix;
    }

    public void setNewTopicTitlePrefix( final String newTopicTitlePrefix ) {
        this.newTopicTitlePrefix = newTopicTitlePrefix;
    }

    public String getNewTopicTitle() {
        return newTopicTitle;
    }

    public void setNewTopicTitle( String newTopicTitle ) {
        this.newTopicTitle = newTopicTitle;
    }

    public int getNewTopicNotificationMode() {
        return newTopicNotificationMode;
    }

    public void setNewTopicNotificationMode( int newTopicNotificationMode ) {
        this.newTopicNotificationMode = newTopicNotificationMode;
    }

    public String getNewTopicNotificationParam() {
        return newTopicNotificationParam;
    }

    public void setNewTopicNotificationParam( String newTopicNotificationParam ) {
        this.newTopicNotificationParam = newTopicNotificationParam;
    }

    public int getNewTopicCategoryId() {
        return newTopicCategoryId;
    }

    public void setNewTopicCategoryId( int newTopicCategoryId ) {
        this.newTopicCategoryId = newTopicCategoryId;
    }

    public int getNewTopicSubCategoryId() {
        return newTopicSubCategoryId;
    }

    public void setNewTopicSubCategoryId( int newTopicSubCategoryId ) {
        this.newTopicSubCategoryId = newTopicSubCategoryId;
    }

    public boolean isOnlyLast() {
        return onlyLast;
    }

    public void setOnlyLast( boolean onlyLast ) {
        this.onlyLast = onlyLast;
    }

    /**
     * Each call builds a fresh supplier from Async.of. The task both reloads the topic and marks
     * it read for the current contract, so every refresh also marks it read.
     */
    public void populate() {
        topic = Async.of( () -> {
            Topic topic = helpdeskService.topicGet( topicId, true );

            helpdeskService.topicMarkReadByCustomer( getContractId(), topicId );

            return topic;
        } );
    }

    /**
     * Rejects a null topic, or one whose contract id differs from the session's, with
     * BGIllegalArgumentException before any field changes.
     */
    public void topic( final Topic topic ) throws BGException {
        logger.info( "topic" );

        if( topic == null ) {
            throw new BGIllegalArgumentException();
        }

        if( topic.getContractId() != getContractId() ) {
            throw new BGIllegalArgumentException();
        }

        logger.info( "topicId: " + topic.getId() );
        this.topicId = topic.getId();

        navigationBean.setSubPage( "topic" );

        // Opening a topic always resets the view to onlyLast, whatever it was before.
        onlyLast = true;

        populate();
    }

    public Topic getTopic() {
        return topic.get();
    }

    /**
     * Reads through the current supplier, so it reflects the last populate. Null handling of the
     * message list is left to Utils.maskNull.
     */
    public List<Message> getMessageList() {
        return Utils.maskNull( topic.get().getMessages() );
    }

    /**
     * A blank reply is ignored and the form keeps its files. The random UUID is sent with every
     * upload for this message.
     */
    public void addMessage() throws BGException {
        if( Utils.isBlankString( newMessage ) ) {
            return;
        }

        Message message = new Message();

        message.setTopicId( topicId );
        message.setUserIdFrom( 0 );
        message.setDateFrom( new Date() );
        message.setUuid( UUID.randomUUID().toString() );

        // при сохранении из целей защиты от XSS кодируем input и запрещённые сущности - &, <, >, "
        message.setBody( ru.seltevo.mybgbilling.kernel.common.utils.Utils.escapeXmlNotValid( new StringBuilder(), newMessage ) );

        try {
            // All five futures are started before join waits on them together. If any upload
            // fails, the error is logged and shown as a page message, and the message is still
            // saved below.
            CompletableFuture.allOf(
                            tryUpload( message, newFile ),
                            tryUpload( message, newFile2 ),
                            tryUpload( message, newFile3 ),
                            tryUpload( message, newFile4 ),
                            tryUpload( message, newFile5 )
                    )
                    .join();
        } catch( Exception ex ) {
            logger.error( ex.getMessage(), ex );

            addErrorMessage( null, ex.getCause().getMessage() );
        }

        // The id returned by the service is stored on the local message object.
        int messageId = helpdeskService.messageUpdate( message );
        message.setId( messageId );

        // Clearing the fields empties the form for the next reply, and populate then reloads the
        // topic with the new message.
        newMessage = "";
        newFile = null;
        newFile2 = null;
        newFile3 = null;
        newFile4 = null;
        newFile5 = null;

        populate();
    }

    /**
     * A null part yields an already completed future, so allOf always gets five futures. The file
     * name is read on the calling thread, while the size and stream are read inside the task.
     */
    private CompletableFuture<Void> tryUpload( final Message message, final Part part ) throws BGException {
        if( part == null ) {
            return CompletableFuture.completedFuture( null );
        }

        String fileName = getSubmittedFileName( part );
        logger.info( "Uploading " + fileName );

        return Async.of( () -> {
            long size = part.getSize();

            // Read-only source: content type is always application/octet-stream, the stream comes
            // straight from the uploaded Part, and there is no output stream.
            DataHandler dh = new DataHandler( new DataSource() {
                @Override
                public String getContentType() {
                    return "application/octet-stream";
                }

                @Override
                public InputStream getInputStream() throws IOException {
                    return part.getInputStream();
                }

                @Override
                public String getName() {
                    return fileName;
                }

                @Override
                public OutputStream getOutputStream() throws IOException {
                    return null;
                }
            } );

            // The DataHandler is wrapped in a JAX-WS Holder. The service receives the message id
            // as a string, the message UUID, the file name and the size.
            Holder<DataHandler> holder = new Holder<>( dh );
            helpdeskService.fileUpload( String.valueOf( message.getId() ), message.getUuid(), fileName, size, holder );
        } ).getFuture();
    }

    /**
     * Ids of zero or less are refused with BGIllegalAccessException. The contract id goes to the
     * service with the file id, and the file name is replaced by the server file's title before it
     * is written out.
     */
    public void downloadFile( int fileId ) throws BGException {
        if( fileId <= 0 ) {
            throw new BGIllegalAccessException();
        }

        FileDto fileDto = helpdeskService.fileDownload( fileId, getContractId() );
        fileDto.setFileName( fileDto.getServerFile().getTitle() );
        writeToOutput( fileDto, false );
    }

    /**
     * Example: notification mode 2 prefills the e-mail parameter, while mode 0 or any code outside
     * 1 to 4 gives an empty string.
     */
    public void newTopic() throws BGException {
        helpdeskBean.populateParams();
        newTopicNotificationMode = helpdeskBean.getParamNotificationMode();

        switch( newTopicNotificationMode ) {
            case 1 -> newTopicNotificationParam = helpdeskBean.getParamNotificationParamPhone();
            case 2 -> newTopicNotificationParam = helpdeskBean.getParamNotificationParamEmail();
            case 3 -> newTopicNotificationParam = helpdeskBean.getParamNotificationParamSms();
            case 4 -> newTopicNotificationParam = helpdeskBean.getParamNotificationParamTelegram();
            default -> newTopicNotificationParam = "";
        }
    }

    /**
     * Both title and message must be non-blank, or nothing happens. Example: prefix "Internet" and
     * title "No link" give the escaped title "Internet No link".
     */
    public void createTopic() throws BGException {
        if( Utils.isBlankString( newTopicTitle ) || Utils.isBlankString( newMessage ) ) {
            return;
        }

        Topic topic = new Topic();
        topic.setContractId( getContractId() );

        if( Utils.isBlankString( newTopicTitlePrefix ) ) {
            topic.setTitle( ru.seltevo.mybgbilling.kernel.common.utils.Utils.escapeXmlNotValid( new StringBuilder(), newTopicTitle ) );
        } else {
            topic.setTitle( ru.seltevo.mybgbilling.kernel.common.utils.Utils.escapeXmlNotValid( new StringBuilder(), newTopicTitlePrefix + " " + newTopicTitle  ) );
        }

        topic.setCategoryId( newTopicCategoryId );
        topic.setSubcategoryId( newTopicSubCategoryId );

        topic.setComm( newTopicNotificationMode );
        topic.setCommValue( newTopicNotificationParam );

        Message message = new Message();
        message.setTopicId( topicId );
        message.setUserIdFrom( 0 );
        message.setDateFrom( new Date() );

        // при сохранении из целей защиты от XSS кодируем input и запрещённые сущности - &, <, >, "
        message.setBody( ru.seltevo.mybgbilling.kernel.common.utils.Utils.escapeXmlNotValid( new StringBuilder(), newMessage ) );

        // The service returns two ids: index 0 is the new topic and index 1 is its first message.
        int[] topicMessageId = helpdeskService.topicCreate( topic, message );

        topic.setId( topicMessageId[0] );
        message.setId( topicMessageId[1] );

        // topicId is updated before the uploads and before topic(topic). That topic's contract id
        // was set from getContractId above, so the ownership check in topic() passes.
        topicId = topic.getId();

        try {
            CompletableFuture.allOf(
                    tryUpload( message, newFile ),
                    tryUpload( message, newFile2 ),
                    tryUpload( message, newFile3 ),
                    tryUpload( message, newFile4 ),
                    tryUpload( message, newFile5 )
            ).join();
        } catch( Exception ex ) {
            logger.error( ex.getMessage(), ex );

            addErrorMessage( null, ex.getCause().getMessage() );
        }

        newMessage = "";
        newFile = null;
        newFile2 = null;
        newFile3 = null;
        newFile4 = null;
        newFile5 = null;

        // Opens the new topic, then refreshes helpdeskBean.
        topic( topic );

        helpdeskBean.populate();
    }

    /**
     * Changes the state of the current topic for this contract through the service, returns to the
     * main sub-page and refreshes helpdeskBean. topicId keeps its value.
     */
    public void closeTopic() throws BGException {
        helpdeskService.topicUpdateState( getContractId(), topicId, true );

        navigationBean.setSubPage( "" );

        helpdeskBean.populate();
    }

    public int getTopicId() {
        return topicId;
    }

    /**
     * Asking for the id already stored returns at once, with no reload and no navigation.
     * Otherwise the topic is loaded, checked against the contract and opened through topic(),
     * which checks again.
     */
    public void setTopicId( int topicId ) throws BGException {
        if( topicId == this.topicId ) {
            return;
        }

        Topic topic = helpdeskService.topicGet( topicId, true );

        if( topic == null ) {
            throw new BGIllegalArgumentException();
        }

        if( topic.getContractId() != getContractId() ) {
            throw new BGIllegalArgumentException();
        }

        topic( topic );
    }

    /**
     * Lookup only, with no state change: a topic from another contract comes back as null, just
     * like a missing one.
     */
    public Topic getTopic( int topicId ) throws BGException {
        Topic result = helpdeskService.topicGet( topicId, true );

        if( result != null && result.getContractId() != getContractId() ) {
            return null;
        }

        return result;
    }

}
