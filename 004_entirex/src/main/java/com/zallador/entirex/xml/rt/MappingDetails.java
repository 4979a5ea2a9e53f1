/*
 * Holds what is recorded for one mapping: the mapping file name, its EXXServiceDescriptor and an
 * integer status, each read and written through plain accessors; toString reports only the file
 * name.
 */
package com.zallador.entirex.xml.rt;

class MappingDetails
{
    String               mappingFile ;
    EXXServiceDescriptor configuration;
    int                  status;

    @Override
    public String toString()
    {
        return "MappingFileName: " + mappingFile;
    }

    EXXServiceDescriptor getConfiguration()
    {
        return configuration;
    }

    void setConfiguration(EXXServiceDescriptor newConfiguration)
    {
        configuration = newConfiguration;
    }

    String getMappingFile()
    {
        return mappingFile;
    }

    void setMappingFile(String newMappingFile)
    {
        mappingFile = newMappingFile;
    }

    int getStatus()
    {
        return status;
    }

    void setStatus(int newStatus)
    {
        status = newStatus;
    }


}
