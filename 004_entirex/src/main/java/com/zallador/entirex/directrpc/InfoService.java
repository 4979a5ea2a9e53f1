package com.zallador.entirex.directrpc;

import com.zallador.entirex.logger.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * <b>Info Service</b> of the CIS protocol.<br>
 * Answers CIS info requests with buckets describing servers, services,
 * conversations and broker statistics.
 */
class InfoService extends CommandInfoService {
    /** Registered name of ETB ("logical server") Info Service. */
    static final String ETB_SERVICE_INFO_NAME = "SAG/ETBCIS/INFO";
    /** Registered name of ETB ("logical server") User Info Service. */
    static final String ETB_SERVICE_USER_INFO_NAME = "SAG/ETBCIS/USER-INFO";
    
    /**
     * The configuration is taken from the state once, at construction.
     */
    InfoService(State state) {
        this.state = state;
        config = state.getConfig();
    }
    
    /**
     * Handle CIS Info Service request.<br>
     * Depending on the requested object type, a list of entries (aka "buckets") or
     * a single statistics entry is returned. For servers, blank
     * classname/servername/servicename select all running servers.
     */
    public void processCommand(TransportSession transportsession, Message message, int receiveLength, Conversation conv) {
        if (conv == null) {
            transportsession.replyError(Errors.INFO_ERROR, "no conversation");
            return;
        }
        ByteBuffer in = message.getData();
        // The request's byte order decides how every following integer is read, and the reply is
        // written in the same order.
        in.order(message.isBigEndian() ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        // This leading length is the client's announced data size. Reducing it by the header and
        // capping it at the receive length gives the room left for buckets in this first reply.
        int remainingBytes = in.getInt();
        int version = in.getShort();
        // Versions above 11 are rejected before any sizes are computed, because every bucket
        // layout below is defined only up to version 11.
        if (version > 11) {
            transportsession.replyError(Errors.INFO_ERROR, "illegal CIS version " + version);
            return;
        }

        InfoServiceData data = new InfoServiceData(version, message.isBigEndian(), message.getCharset());
        // A new conversation starts with end-of-conversation not yet sent, so receive() can hand
        // out the remaining buckets.
        data.eofProvided = false;
        remainingBytes -= data.headerSize;
        if (remainingBytes > receiveLength - data.headerSize)
            remainingBytes = receiveLength - data.headerSize;

        in.getShort(); // ignore CIS blocktype
        int objectType = in.getShort();

        Logger logger = state.getLogger();
        if (logger.infoEnabled())
            logger.log("InfoService call: objectType=" + objectType + " version=" + version);

        ByteBuffer out;
        if (objectType == 1) {
            // server buckets
            data.itemSize = 276; // fixed bucket size of version 1
            if (data.version >= 2)
                data.itemSize += 4;
            if (data.version >= 4)
                data.itemSize += 276;
            if (data.version >= 5)
                data.itemSize += 148;
            if (data.version >= 6)
                data.itemSize += 256;
            if (data.version >= 7)
                data.itemSize += 20;
            if (data.version >= 8)
                data.itemSize += 48;
            if (data.version >= 10)
                data.itemSize += 12;

            // skip mode+lastServiceCode
            in.position(in.position() + 92);
            byte[] b = new byte[32];
            StringBuilder sb = new StringBuilder(98);
            // Names arrive padded with NUL or blank bytes. NULs are turned into the charset's
            // blank byte so that trim() strips both kinds of padding.
            byte blank = EncodeDecode.blankToByte(data.charset);
            // Get logical class name
            in.get(b);
            String xclass = EncodeDecode.bytesToString(replaceNullsWithBlanks(b, blank), data.charset).trim();
            sb.append(xclass);
            sb.append('/');
            // Get logical server name
            in.get(b);
            String xserver = EncodeDecode.bytesToString(replaceNullsWithBlanks(b, blank), data.charset).trim();
            sb.append(xserver);
            sb.append('/');
            // Get logical service name
            in.get(b);
            String xservice = EncodeDecode.bytesToString(replaceNullsWithBlanks(b, blank), data.charset).trim();
            sb.append(xservice);
            String service = sb.toString();
            // The empty array is both the result when the service is unknown and the type argument
            // for toArray.
            data.servers = new Server[0];
            // Only the two separators are left when class, server and service are all blank, so
            // this selects every running server.
            if (service.length() == 2) {
                // fetch all servers from service-factory
                data.servers = state.getServiceFactory().getRunningServers().toArray(data.servers);
            } else {
                // just resolve only one service for servers
                Service sv = state.getServiceFactory().getService(service);
                if (sv != null)
                    data.servers = sv.getServers();
            }
            data.totalItems = data.servers.length;
            int currentItems = data.totalItems;
            // Only whole buckets are sent. For example, 3000 bytes of room at 1040 bytes per
            // bucket gives 2 buckets now, and the rest are left for receive().
            if (data.totalItems * data.itemSize > remainingBytes)
                currentItems = remainingBytes / data.itemSize;
            // remainingItems might be less then totalItems, if buffer overflow occurs.
            data.remainingItems = data.totalItems - currentItems;
            out = ByteBuffer.allocate(data.headerSize + currentItems * data.itemSize);
            out.order(data.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
            // Passes 4 instead of 0 when there is nothing to report, as the unknown-object branch
            // does.
            writeHeader(out, currentItems, data, data.totalItems == 0 ? 4 : 0);
            for (int i = 0; i < currentItems; i++)
                writeBucket(out, i, data);
            // The index records where receive() continues in the same array.
            data.index = currentItems;
        } else if (objectType == 4) {
            // conversation buckets
            data.itemSize = 364; // fixed bucket size of version 1
            if (data.version >= 2)
                data.itemSize += 4;
            if (data.version >= 6)
                data.itemSize += 512;
            if (data.version >= 10)
                data.itemSize += 4;
            data.conversations = state.getConversationFactory().getConversations();
            data.totalItems = data.conversations.length;
            int currentItems = data.totalItems;
            if (data.totalItems * data.itemSize > remainingBytes)
                currentItems = remainingBytes / data.itemSize;
            data.remainingItems = data.totalItems - currentItems;
            out = ByteBuffer.allocate(data.headerSize + currentItems * data.itemSize);
            out.order(data.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
            writeHeader(out, currentItems, data, data.totalItems == 0 ? 4 : 0);
            for (int i = 0; i < currentItems; i++)
                writeBucket(out, i, data);
            data.index = currentItems;
        } else if (objectType == 6) {
            // service buckets
            data.itemSize = 156; // fixed bucket size of version 1
            if (data.version >= 2)
                data.itemSize += 27;
            if (data.version >= 3)
                data.itemSize += 1;
            if (data.version >= 4)
                data.itemSize += 8;
            if (data.version >= 5)
                data.itemSize += 284;
            if (data.version >= 10)
                data.itemSize += 16;
            data.services = state.getServiceFactory().getServices();
            data.totalItems = data.services.length;
            int currentItems = data.totalItems;
            if (data.totalItems * data.itemSize > remainingBytes)
                currentItems = remainingBytes / data.itemSize;
            data.remainingItems = data.totalItems - currentItems;
            out = ByteBuffer.allocate(data.headerSize + currentItems * data.itemSize);
            out.order(data.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
            writeHeader(out, currentItems, data, data.totalItems == 0 ? 4 : 0);
            for (int i = 0; i < currentItems; i++)
                writeBucket(out, i, data);
            data.index = currentItems;
        } else if (objectType == 7) {
            // in this case do not care about remainingBytes
            // calculate size of the bucket according with the CIS version returned
            data.itemSize = 92;
            if (data.version >= 2)
                data.itemSize += 28;
            if (data.version >= 3)
                data.itemSize += 52;
            if (data.version >= 4)
                data.itemSize += 68;
            if (data.version >= 5)
                data.itemSize += 1700;
            if (data.version >= 7)
                data.itemSize += 328;
            if (data.version >= 9)
                data.itemSize += 12;
            if (data.version >= 11)
                data.itemSize += 68;
            out = ByteBuffer.allocate(data.headerSize + data.itemSize);
            data.remainingItems = 0;
            data.totalItems = 1;
            out.order(data.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
            writeHeader(out, 1, data, 0);
            // various server informations and statistics.
            String platform = System.getProperty("os.name");
            putString(out, platform, 8, data); // platform
            out.putInt(0); // lastServiceCode
            out.putInt(1); // unknown (always 1 ?)
            putZeros(out, 44); // unused (CP, maxServercalls, currentClients, maxClients, clientNonact, serverNonact, minServers, maxServers)
            out.putInt((int) state.getStatistics().getActiveServers()); // activeServers
            putZeros(out, 8); // unused (activePS, maxPS)
            out.putInt(0); // do not know, but needed.
            putZeros(out, 16); // unused (activeSS, maxSS, activePT, maxPT)
            if (data.version >= 2) {
                putZeros(out, 28); // unused (activeRD, maxRD, activeLIC, maxLIC, DB, DBID)
            }
            if (data.version >= 3) {
                putZeros(out, 12); // unused (PS, SS, PT)
                putString(out, platform, 32, data); // platform_string
                putBlanks(out, 8, data); // unused (sslServer)
            }
            if (data.version >= 4) {
                // unused (sslChallenge, sslActiveAuth, sslMaxAuth)
                out.put((byte) 0);
                out.put((byte) 13);
                out.put((byte) 11);
                putZeros(out, 49);
                // broker version
                putString(out, config.getVersion(), 16, data);
            }
            if (data.version >= 5) {
                putZeros(out, 1644); // unused FileNum (536), Philes(520), activeSSL(4), maxSSL(4), maxPublicPhiles(520), maxPrivatePhiles(4), netwait(4), encPacket(4), maxTCPtran(4)
                putString(out, "DIRECT-RPC", 16, data); // broker_id
                putBlanks(out, 32, data); // reserved
                putZeros(out, 8); // unused hhmmss_start, startStamp
            }
            if (data.version >= 7) {
                putZeros(out, 20); // unused (start, serial, activeDA, maxDA, recursions)
                putString(out, config.getName(), 32, data); // broker_name
                putString(out, config.getHostName(), 256, data); // broker host
                putBlanks(out, 8, data); // unused descr
                putZeros(out, 12); // unused CMR service
            }
            if (data.version >= 9)
                putZeros(out, 12);
            if (data.version >= 11) {
                out.put((byte) (config.isAppmondcEnabledExternal() ? 1 : 0));
                putString(out, config.getAppmondcCollectorIDExternal(), 64, data);
                putZeros(out, 3);
            }
        } else if (objectType == 8) {
            // The bucket is two shorts and two ints: 2+2+4+4 = 12 bytes.
            data.itemSize = 12; // bucket size
            data.remainingItems = 0;
            data.totalItems = 1;
            out = ByteBuffer.allocate(data.headerSize + data.itemSize);
            out.order(data.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
            writeHeader(out, 1, data, 0);
            out.putShort((short) 0); // parm_err
            out.putShort((short) 2); // block type
            out.putInt((int) state.getStatistics().getNumberCalls()); // no_service_calls
            out.putInt(0); // no_conv_calls
        } else if (objectType == 19) {
            // unencrypted socket connections
            data.remainingItems = 0;
            // The base is five ints (20 bytes). Version 6 adds 16 bytes of address and 256 of host
            // name (272), and version 8 adds 47.
            data.itemSize = 20; // defined size
            if (data.version >= 6)
                data.itemSize += 272;
            if (data.version >= 8)
                data.itemSize += 47;
            out = ByteBuffer.allocate(data.headerSize + data.itemSize);
            out.order(data.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
            // With no TCP port configured, the buffer still has room for one bucket but only the
            // header is written. flip() later cuts the reply down to what was written.
            if (config.getTCPPortNumbers() == 0) {
                data.totalItems = 0;
                writeHeader(out, 0, data, 0);
            } else {
                data.totalItems = 1;
                writeHeader(out, 1, data, 0);
                out.putInt(0); // errparm
                out.putInt(2); // blocktype
                out.putInt((int) state.getStatistics().getActivePlainSocketTransportSessions());
                out.putInt((int) state.getStatistics().getMaxPlainSocketTransportSessions());
                out.putInt(config.getTCPPortNumber(1)); // tcpport  
                if (data.version >= 6) {
                    putString(out, config.getHostAddress(), 16, data);
                    putString(out, config.getHostName(), 256, data);
                }
                if (data.version >= 8) {
                    putZeros(out, 47); // unused (transport task flag, IPv6 address)
                }
            }
        } else if (objectType == 22) {
            // encrypted (SSL) socket connections
            data.remainingItems = 0;
            data.itemSize = 20; // defined size
            if (data.version >= 6)
                data.itemSize += 272;
            if (data.version >= 8)
                data.itemSize += 47;
            out = ByteBuffer.allocate(data.headerSize + data.itemSize);
            out.order(data.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
            if (config.getSSLPortNumbers() == 0) {
                data.totalItems = 0;
                writeHeader(out, 0, data, 0);
            } else {
                data.totalItems = 1;
                writeHeader(out, 1, data, 0);
                out.putInt(0); // errparm
                out.putInt(2); // blocktype
                out.putInt((int) state.getStatistics().getActiveSecureSocketTransportSessions());
                out.putInt((int) state.getStatistics().getMaxSecureSocketTransportSessions());
                out.putInt(config.getSSLPortNumber(1)); // tcpport
                if (data.version >= 6) {
                    putString(out, config.getHostAddress(), 16, data);
                    putString(out, config.getHostName(), 256, data);
                }
                if (data.version >= 8) {
                    putZeros(out, 47); // unused (transport task flag, IPv6 address)
                }
            }
        } else if (objectType == 26) {
            data.remainingItems = 0;
            // This is three ints plus 312 zero bytes: 4+4+4+312 = 324.
            data.itemSize = 324; // defined size
            data.totalItems = 1;
            out = ByteBuffer.allocate(data.headerSize + data.itemSize);
            out.order(data.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
            writeHeader(out, 1, data, 0);
            Runtime r = Runtime.getRuntime();
            out.putInt((int) (r.totalMemory() - r.freeMemory())); // memused
            out.putInt(0); // swapused
            out.putInt((int) r.maxMemory()); // memtotal
            putZeros(out, 312); // unused (swaptotal, hiperphiles, reserved)
        } else if (objectType == 27) {
            // server statistics
            data.itemSize = 112; // fixed bucket size
            out = ByteBuffer.allocate(data.headerSize + data.itemSize);
            data.remainingItems = 0;
            data.totalItems = 1;
            out.order(data.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
            writeHeader(out, 1, data, 0);
            out.putInt(0); // parm_err
            out.putInt(state.getServiceFactory().getServices().length);
            out.putInt(0); // maxquesize
            out.putInt(0); // quesizewaittime
            out.putInt(0); // avgqueprocesstime
            out.putInt(0); // maxqueprocesstime
            out.putInt((int) state.getStatistics().getActiveServers()); // servers
            out.putInt((int) state.getStatistics().getMaxServers()); // maxservers
            out.putInt(0); // servertorestart
            out.putInt((int) state.getStatistics().getActiveConversations()); // conversations
            out.putInt((int) state.getStatistics().getMaxConversations()); // maxconv
            putZeros(out, 68); // unused (port_tcpip_ssl, traceLevel, maxTCPTransOut, activeTCPTransConn, highTCPTransConn, secTransTCPIP, activeSecTCPTransConn, highSecTCPTransOut, netWait, maxNodes)            
        } else {
            // If objectType was not identified, then count 0 items.
            out = ByteBuffer.allocate(data.headerSize);
            data.remainingItems = 0;
            data.totalItems = 0;
            out.order(data.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
            writeHeader(out, 0, data, 4);
        }
        // flip() limits the reply to the bytes actually written, so any unused capacity is not
        // sent.
        out.flip();

        String messageID = transportsession.createMessageID();
        Message reply = new Message(out, data.charset, messageID, message.getMessageID());
        reply.setConversation(conv);
        // The conversation keeps the paging state so later receive() calls can continue from
        // data.index.
        conv.setConversationData(data);
        transportsession.reply(reply, receiveLength);
    }
    
    /** Returns the next block of buckets, or end of conversation when none are left. */
    public void receive(TransportSession transportsession, Conversation conv, Charset charset, String option, int receiveLength) {
        InfoServiceData data = null;
        // The conversation data is expected to be the InfoServiceData stored by processCommand.
        data = (InfoServiceData) conv.getConversationData();
        if (data == null) {
            transportsession.replyError(Errors.INFO_ERROR, "no conversation (data)");
            return;
        }
        // With nothing left, end-of-conversation is signalled and remembered. Any later receive on
        // this conversation also gets EOC.
        if (data.remainingItems < 1) {
            // remember that end of conversation has been provided
            data.eofProvided = true;
            data.remainingItems = 0;
            transportsession.replyError(Errors.PARTNER_EOC);
            conv.eoc();
            return;
        } else if (data.eofProvided) {
            transportsession.replyError(Errors.PARTNER_EOC);
            conv.eoc();
            return;
        }

        // determine how many of the remaining buckets fit into the receive buffer
        int currentItems = data.remainingItems;
        // If the buffer cannot hold even one bucket, currentItems becomes 0. A header-only reply
        // is then sent and nothing is consumed.
        if (data.remainingItems * data.itemSize > receiveLength - data.headerSize)
            currentItems = (receiveLength - data.headerSize) / data.itemSize;
        data.remainingItems -= currentItems;
        ByteBuffer out = ByteBuffer.allocate(data.headerSize + currentItems * data.itemSize);
        out.order(data.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        writeHeader(out, currentItems, data, data.totalItems == 0 ? 4 : 0);
        for (int i = 0; i < currentItems; i++)
            writeBucket(out, data.index + i, data);
        data.index += currentItems;
        out.flip();

        String messageID = transportsession.createMessageID();
        // Unlike the first reply, this one carries no reference to a request message ID.
        Message reply = new Message(out, charset, messageID, null);
        reply.setConversation(conv);
        transportsession.reply(reply, receiveLength);
    }
    
    // write the different buckets onto the wire.
    private void writeBucket(ByteBuffer out, int i, InfoServiceData data) {
        // processCommand assigns only one of servers, services or conversations, so exactly one of
        // these blocks writes the bucket.
        if (data.servers != null) {
            Server s = data.servers[i];
            putString(out, s.getUserSession().getUserID(), 32, data); // user_id
            putString(out, s.getPuid(), 28, data); // partner_uid
            // The same puid value fills both partner_uid and unique_id.
            putString(out, s.getPuid(), 28, data); // unique_id
            putString(out, s.getUserSession().getToken(), 32, data); // token
            putZeros(out, 4); // 4 bytes reserved
            out.putShort((short) 5); // protocol
            putZeros(out, 2); // nonactivity (MT "undef" Workbench)
            putBlanks(out, 16, data); // reserved
            // The name must have the form class/server/service. With fewer than three parts, the
            // indexing below throws.
            String[] sv = s.getName().split("/");
            putString(out, sv[0], 32, data); // class_name
            putString(out, sv[1], 32, data); // server_name
            putString(out, sv[2], 32, data); // service_name
            // filler, gap := 6*4 bytes (mode, millisec_wait, requests, tran_conv, startcts, doAutostart bytes)
            putZeros(out, 36);
            // The nesting mirrors the itemSize increments for servers: versions 3 and 9 add
            // nothing, and version 10 only applies on top of 8.
            if (data.version >= 2) {
                putZeros(out, 4); // summary: 4 bytes
                if (data.version >= 4) {
                    putBlanks(out, 272, data); // gap: 272 bytes reserved
                    putZeros(out, 4); // empty: 4 bytes
                    if (data.version >= 5) {
                        putBlanks(out, 32, data); // filler (32 bytes)
                        putString(out, s.getAppName(), 64, data); // application name
                        putBlanks(out, 40, data); // gap, 40 bytes reserved 
                        putZeros(out, 12); // maxMethodCalls, maxProtocolCalls, apiVersion
                        if (data.version >= 6) {
                            putBlanks(out, 256, data);
                            if (data.version >= 7) {
                                putZeros(out, 4); // not used
                                putBlanks(out, 16, data); // not used (filler)
                                if (data.version >= 8) {
                                    putBlanks(out, 48, data); // filler (48)
                                    if (data.version >= 10) {
                                        putZeros(out, 4); // vme: 4 bytes
                                        putBlanks(out, 8, data); // dummy: 8 bytes
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        if (data.services != null) {
            Service s = data.services[i];
            // The service name must split into three parts, as for servers.
            String[] scnv = s.getName().split("/");
            putString(out, scnv[0], 32, data); // class_name
            putString(out, scnv[1], 32, data); // server_name
            putString(out, scnv[2], 32, data); // service
            putBlanks(out, 8, data); // filler
            out.putInt((int) state.getConfig().getConversationNonactSeconds()); // nonactivity
            out.putInt(s.getInstances()); // servers
            out.putInt(0); // maxservers (ignore)
            putZeros(out, 24); // availservers, queuesize, start, idletime, conv_id
            out.putInt((int) s.getBusyServers()); // con_active
            putZeros(out, 8); // pid
            out.putInt((int) s.getRequests()); // requestsno
            // Byte counts here must stay equal to the service itemSize increments in
            // processCommand.
            if (data.version >= 2) {
                putZeros(out, 27); // accessrights, minservers, reserved, CP, Certif, end.byte
                if (data.version >= 3)
                    putZeros(out, 1); // software_key
                if (data.version >= 4)
                    putZeros(out, 8); //  webadapter_key, servicetype, termcode: 8 bytes
                if (data.version >= 5) {
                    // 1. maxmethodcalls, maxprotocolcalls, apiversion, dyn_numservers, timestamp, sec_schedtype,
                    // sec_hourlimit, sec_idletime refuse, sec_spare: 32 bytes
                    // 2. dummy: 252 bytes
                    putZeros(out, 284);
                }
                if (data.version >= 10) {
                    putZeros(out, 2); // vme: 2 bytes
                    putZeros(out, 1); // preferTCP
                    // "UNDEF" fills the 5-byte field exactly, with no padding.
                    putString(out, "UNDEF", 5, data); // MT
                    putZeros(out, 8); // dummy2: 8 bytes
                }
            }
        }
        if (data.conversations != null) {
            Conversation c = data.conversations[i];
            putString(out, c.getConvid(), 16, data); // token_id
            putString(out, c.getServerUserid(), 32, data); // server_uid
            // fillbytes, 88 bytes reserved and empty
            putBlanks(out, 88, data); // reserved
            putString(out, c.getClientUserid(), 32, data); // client_uid
            // fillbytes, 88 bytes reserved and empty                   
            putBlanks(out, 88, data); // reserved
            Service s = c.getService();
            // If the conversation has no resolved service, its stored triplet supplies the three
            // names.
            String[] scnv = (s == null ? c.getTriplet() : s.getName()).split("/");
            putString(out, scnv[0], 32, data); // class_name
            putString(out, scnv[1], 32, data); // server_name
            putString(out, scnv[2], 32, data); // service_name
            out.putInt((int) state.getConfig().getConversationNonactSeconds()); // nonactivity
            out.putInt(0); // lastoperation
            // Long conversations report protocol 0, and all others report 4.
            out.putShort((short) (c.isLongConversation() ? 0 : 4)); // protocol
            out.putShort((short) 0); // reserved3
            if (data.version >= 2) {
                putZeros(out, 4); //lastmethodLontrol: 4 bytes
                if (data.version >= 6)
                    putBlanks(out, 512, data); // dummyBlanks: 512 bytes reserved
                if (data.version >= 10) {
                    // A single flag value is written to both scmFlg and killFlg.
                    byte scm = (byte) (c.isScm() ? 1 : 0);
                    out.put(scm); // scmFlg
                    out.put(scm); // killFlg
                    putZeros(out, 2); // vme: 2 bytes
                }
            }
        }
    }
    
    /**
     * Works in place and returns the same array. The caller reuses one 32-byte buffer, and each
     * get() overwrites it completely.
     */
    private byte[] replaceNullsWithBlanks(byte[] b, byte blank) {
        for (int i = 0; i < b.length; i++) {
            if (b[i] == 0)
                b[i] = blank;
        }
        return b;
    }

    private State state;
    private Configuration config;
}
