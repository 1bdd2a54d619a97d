/*
 * Tests the location models under Robolectric, building each input inline so a failure points at
 * one model. LocationResult is taken from JSON through JSON again, its proto, Java serialization
 * and Location, and the test checks which fields survive each step. LocationData must map
 * permission levels and scan lists into its proto, and SerializableAddress, Store, LocationRecord
 * and SourceLocationMap are checked through their JSON and map forms. Only the token test needs
 * the local StubServer, and it stops that server in a finally block. The last test checks which
 * exception error handlers claim a given error body.
 */
package com.nornera.android.location.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.location.exception.LocationException;
import com.nornera.android.location.exception.RetailException;
import com.nornera.android.location.exception.RetailMapException;
import com.nornera.android.location.private_.LocationDataProto;
import com.nornera.android.location.private_.LocationProto;
import com.nornera.android.location.private_.LocationUpdate;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LocationModelsTest
{

    /**
     * Passed to MapsAuthenticationToken; the token test relies on a second token built from this
     * context alone seeing what the first one stored.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void locationResultRoundTripsThroughJsonProtoAndLocation() throws Exception
    {
        // Keys are unquoted and strings single-quoted, which org.json's lenient tokener accepts. z
        // is an integer so the proto's getZ can be compared with 3.
        JSONObject json = new JSONObject( "{x:1.5, y:2.5, z:3, precision:0.5, ang:90, retail_id:'r1',"
            + " in_ts:10, out_ts:20, lat:-23.5, lng:-46.6, locality:'Sao Paulo', address_locale:'pt_BR',"
            + " particles:[{x:1, y:2, z:0, weight:0.25}], part_ts:30}" );
        LocationResult result = new LocationResult( json );

        // Rebuilding from toJson(null) must give an equal result with the same hash, so every
        // field read here must also be written back.
        LocationResult again = new LocationResult( result.toJson( null ) );
        assertEquals( result, again );
        assertEquals( result.hashCode(), again.hashCode() );
        // map_scale takes part in equals: the same JSON plus map_scale 2.0 gives a result that is
        // not equal to the first.
        json.put( "map_scale", 2.0 );
        assertNotEquals( result, new LocationResult( json ) );
        // Particles and part_ts survive the JSON round trip, unlike the Java serialization below.
        assertEquals( 0.25, again.getParticles().get( 0 ).getWeight(), 0 );
        assertEquals( 30L, ( long ) again.getParticlesTs() );

        // The proto's position weight comes from precision (0.5), not from the particle's weight
        // (0.25). The out timestamp and locality are copied as they are.
        LocationProto.LocationData proto = result.toProto();
        assertEquals( 20L, proto.getOutTimestamp() );
        assertEquals( 3, proto.getPosition().getZ() );
        assertEquals( 0.5, proto.getPosition().getWeight(), 0 );
        assertEquals( "Sao Paulo", proto.getLocality() );

        // Java serialization (as in the location broadcast) keeps all but the transient particles.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream( bytes ).writeObject( result );
        LocationResult read = ( LocationResult ) new ObjectInputStream(
            new ByteArrayInputStream( bytes.toByteArray() ) ).readObject();
        assertEquals( result, read );
        assertNull( read.getParticles() );

        // toLocation keeps the retail id, turns the angle into a float (90f), and keeps the
        // longitude and entry timestamp.
        Location location = result.toLocation();
        assertEquals( "r1", location.getRetailId() );
        assertEquals( 90f, location.getAngle(), 0 );
        assertEquals( -46.6, location.getLongitude(), 0 );
        assertEquals( 10L, location.getInTimestamp() );

        // Without a full position, the proto carries neither the position nor its time.
        LocationProto.LocationData partial = new LocationResult( new JSONObject( "{x:1, retail_id:'r1'}" ) ).toProto();
        assertFalse( partial.hasPosition() );
        assertFalse( partial.hasInTimestamp() );
        // Latitude is absent too, because the input JSON gives none.
        assertFalse( partial.hasLatitude() );

        try
        {
            // z given as a string must be refused. fail() runs only if the constructor returns,
            // and its AssertionError is not caught by this catch.
            new LocationResult( new JSONObject( "{z:'first'}" ) );
            fail();
        }
        catch ( InvalidMappingException expected )
        {
        }
    }

    @Test
    public void locationDataToProtoMapsPermissionAndScans()
    {
        // Codes 0, 1 and 2 map to NONE, COARSE and FINE, and any other code, here 5, falls back to
        // NONE.
        int[] permissions = { 0, 1, 2, 5 };
        LocationDataProto.LocationPermission[] expected = {
            LocationDataProto.LocationPermission.NONE, LocationDataProto.LocationPermission.COARSE,
            LocationDataProto.LocationPermission.FINE, LocationDataProto.LocationPermission.NONE };
        // One LocationData is reused, so each setLocationPermission replaces the previous level
        // before toProto is read.
        LocationData data = new LocationData();
        for ( int i = 0; i < permissions.length; i++ )
        {
            data.setLocationPermission( permissions[ i ] );
            assertEquals( expected[ i ], data.toProto().getLocationPermission() );
        }

        // The second update has connected false and a null timestamp, to show how absent values
        // are written. 99 is the indoor timestamp that the proto must carry.
        data.setScanData( Arrays.asList( new LocationUpdate( "aa:bb", -40, true, 5L ),
                                         new LocationUpdate( "cc:dd", -70, false, null ) ), 99L );
        LocationDataProto.LocationDataBuilder proto = data.toProto();
        assertEquals( 99L, proto.getIndoorTimestamp() );
        assertEquals( "cc:dd", proto.getSignal( 1 ).getScanResult().getBssid() );
        assertTrue( proto.getSignal( 0 ).getConnected() );
        // A false connected flag is left unset in the proto rather than written as false, and a
        // null timestamp is left unset as well.
        assertFalse( proto.getSignal( 1 ).hasConnected() );
        assertFalse( proto.getSignal( 1 ).hasTimestamp() );
        assertFalse( proto.hasLatitude() );
        // The app info carries the SDK version code, which this assertion pins at 30006, so the
        // test must follow any change to that code.
        assertEquals( 30006, proto.getAppInfo().getSdkVersionCode() );
    }

    @Test
    public void serializableAddressRoundTripsAndMaps() throws Exception
    {
        SerializableAddress address = new SerializableAddress();
        address.setCountryCode( "BR" );
        address.setLocality( "Sao Paulo" );
        // An empty postal code is left out of the JSON and reads back as null, not as an empty
        // string.
        address.setPostalCode( "" );
        address.setLocale( new Locale( "pt", "BR" ) );

        JSONObject json = address.parseToJSON();
        assertFalse( json.has( "postal_code" ) );
        SerializableAddress again = new SerializableAddress();
        again.parseFromJSON( json );
        assertEquals( "Sao Paulo", again.getLocality() );
        // The Locale (pt, BR) survives the JSON round trip.
        assertEquals( address.getLocale(), again.getLocale() );
        assertNull( again.getPostalCode() );

        // The two map forms use different keys: toMap writes the country as geo_country_iso, while
        // toVisitMap writes it as country and never as geo_country_iso.
        assertEquals( "BR", address.toMap().get( "geo_country_iso" ) );
        assertEquals( "BR", address.toVisitMap().get( "country" ) );
        assertFalse( address.toVisitMap().containsKey( "geo_country_iso" ) );
    }

    @Test
    public void storesAreReadFromTheAreasList() throws Exception
    {
        // Stores are read from the areas array. text_rect_x and text_rect_y become the store's
        // point, and toString gives the name.
        List<Store> stores = Store.parseListFromJSON( new JSONObject(
            "{areas:[{name:'Bakery', text_rect_x:10, text_rect_y:20}, {name:'Books'}]}" ) );

        assertEquals( 2, stores.size() );
        assertEquals( "Bakery", stores.get( 0 ).toString() );
        assertEquals( 20f, stores.get( 0 ).getPoint().y, 0 );
        // Writing the list to a JSONArray and parsing it back keeps the order and the names.
        List<Store> again = Store.parseListFromJSONArray( Store.parseListToJSONArray( stores ) );
        assertEquals( "Books", again.get( 1 ).getName() );

        try
        {
            // An area without a name is refused with InvalidMappingException.
            Store.parseListFromJSON( new JSONObject( "{areas:[{text_rect_x:1}]}" ) );
            fail();
        }
        catch ( InvalidMappingException expected )
        {
        }
    }

    @Test
    public void locationRecordFlagsAndSourceMap()
    {
        // The two flags move together: enabling makes the record active, and deactivating it makes
        // it disabled.
        LocationRecord gps = new LocationRecord( LocationRecord.LocationSource.GPS );
        gps.setEnabled( true );
        assertTrue( gps.isActive() );
        gps.setActive( false );
        assertFalse( gps.isEnabled() );

        SourceLocationMap map = new SourceLocationMap();
        // Records are keyed by source, so the second GPS record replaces the first one, and a
        // source never put gives null.
        map.putLocation( new LocationRecord( LocationRecord.LocationSource.GPS ) );
        map.putLocation( gps );
        assertEquals( gps, map.getLocation( LocationRecord.LocationSource.GPS ) );
        assertNull( map.getLocation( LocationRecord.LocationSource.WIFI ) );
    }

    @Test
    public void mapsTokenAuthenticatesAndIsRestored() throws Exception
    {
        // A local StubServer answers the authentication request; the finally block stops it even
        // when an assertion fails.
        StubServer server = StubServer.start( null ).pointSettingsHere();
        try
        {
            MapsAuthenticationToken token = new MapsAuthenticationToken( context, "key", "secret" );
            token.authenticate( context );

            // A token built from the context alone comes back authenticated with the same token
            // and app key, so authenticate must have stored them.
            MapsAuthenticationToken restored = new MapsAuthenticationToken( context );
            assertTrue( restored.isAuthenticated() );
            assertEquals( token.getToken(), restored.getToken() );
            assertEquals( "key", restored.getAppKey() );
        }
        finally
        {
            server.stop();
        }
    }

    @Test
    public void errorHandlersKnowTheirOwnErrors()
    {
        // The body names the error "retail" and gives the message "No retail".
        byte[] retail = "{\"error\":\"retail\",\"message\":\"No retail\"}".getBytes( StandardCharsets.UTF_8 );

        // Each handler answers null for errors it does not claim. LocationException's handler
        // ignores this retail body, RetailMapException's ignores a -1 status with no body, and
        // RetailException's claims the body and takes its "message" text.
        assertNull( LocationException.ERROR_HANDLER.handleError( 404, retail, null ) );
        assertNull( RetailMapException.ERROR_HANDLER.handleError( -1, null, new RuntimeException() ) );
        assertEquals( "No retail", RetailException.ERROR_HANDLER.handleError( 404, retail, null ).getMessage() );
    }
}
