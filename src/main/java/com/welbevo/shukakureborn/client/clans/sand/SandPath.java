/*
 * Builds a cubic Bezier curve from a source to a target position, lifting the control points
 * upward and swaying one sideways over time, and samples positions and tangents along it. stream
 * creates the four points, and point and tangent evaluate them for t from 0 to 1.
 */
package com.welbevo.shukakureborn.client.clans.sand;

import net.minecraft.world.phys.Vec3;

public final class SandPath {
    public final Vec3 start;
    public final Vec3 controlA;
    public final Vec3 controlB;
    public final Vec3 end;

    private SandPath(Vec3 start, Vec3 controlA, Vec3 controlB, Vec3 end) {
        this.start = start;
        this.controlA = controlA;
        this.controlB = controlB;
        this.end = end;
    }

    public static SandPath stream(Vec3 from, Vec3 to, float age) {
        Vec3 delta = to.m_82546_(from);
        double length = delta.m_82553_();
        // When the two points are under 0.001 apart, there is no direction to normalize. The other
        // three points are then placed one block along +Z from the start.
        if (length < 0.001D) {
            Vec3 p = from.m_82520_(0.0D, 0.0D, 1.0D);
            return new SandPath(from, p, p, p);
        }

        Vec3 dir = delta.m_82541_();
        // Side is the cross product of the direction with world up. For a vertical stream it is
        // near zero, so the X axis is used instead.
        Vec3 side = dir.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        if (side.m_82556_() < 0.001D) side = new Vec3(1.0D, 0.0D, 0.0D);
        side = side.m_82541_();
        // Up is perpendicular to both dir and side, which completes an orthonormal frame around
        // the stream.
        Vec3 up = side.m_82537_(dir).m_82541_();

        // From (0,0,0) to (10,0,0): dir is (1,0,0), side is (0,0,1) and up is (0,1,0), so controlA
        // is (3.4, 0.65, 0). controlB is (7.2, 0.3, z), where z = sin(age*0.13)*0.75 sways with a
        // period of about 48 ticks.
        Vec3 controlA = from.m_82549_(dir.m_82490_(length * 0.34D)).m_82549_(up.m_82490_(0.65D));
        Vec3 controlB = from.m_82549_(dir.m_82490_(length * 0.72D))
                .m_82549_(up.m_82490_(0.30D))
                .m_82549_(side.m_82490_(Math.sin(age * 0.13D) * 0.75D));
        return new SandPath(from, controlA, controlB, to);
    }

    // Point on the cubic Bezier curve at t
    public Vec3 point(float t) {
        double u = 1.0D - t;
        return start.m_82490_(u * u * u)
                .m_82549_(controlA.m_82490_(3.0D * u * u * t))
                .m_82549_(controlB.m_82490_(3.0D * u * t * t))
                .m_82549_(end.m_82490_(t * t * t));
    }

    // First derivative of the cubic Bezier curve at t
    public Vec3 tangent(float t) {
        // The derivative is not normalized, so its length grows with the path length. At t=0 it is
        // 3*(controlA-start).
        double u = 1.0D - t;
        return controlA.m_82546_(start).m_82490_(3.0D * u * u)
                .m_82549_(controlB.m_82546_(controlA).m_82490_(6.0D * u * t))
                .m_82549_(end.m_82546_(controlB).m_82490_(3.0D * t * t));
    }
}
